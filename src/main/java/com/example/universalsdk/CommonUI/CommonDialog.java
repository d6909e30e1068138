/*
 * Shows a caller-built view in a dialog with no title, on a transparent window background, so only
 * the view's own background is drawn.
 */
package com.example.universalsdk.CommonUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * SDK通用对话框，内容为传入的view
 * cancelable：返回键是否可关闭；canceledOnTouchOutside：点击外部是否可关闭
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        // This must run before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        //背景透明，显示布局自己的背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
