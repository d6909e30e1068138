/*
 * Places a caller-given view over the activity's content at fixed pixel margins and toggles it.
 * The view is attached on the first show; after that it is only hidden or shown, never removed.
 */
package com.example.universalsdk.Juhe.View;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 适龄提示图标，加在Activity内容上的(pos_x, pos_y)位置
 */
public class JuHeAgeTips {

    private final Activity activity;
    private final View content;
    private final int pos_x;
    private final int pos_y;

    public JuHeAgeTips(Activity activity, View content, int pos_x, int pos_y) {
        this.activity = activity;
        this.content = content;
        this.pos_x = pos_x;
        this.pos_y = pos_y;
    }

    public boolean isShowing() {
        // Returns true only when the view is attached and visible, so a view that was never shown
        // reports false.
        return content.getParent() != null && content.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Attaching only when the view has no parent stops repeated show calls from adding it
        // twice, which would throw.
        if (content.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = pos_x;
            params.topMargin = pos_y;
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(content, params);
        }
        content.setVisibility(View.VISIBLE);
    }

    public void hide() {
        content.setVisibility(View.GONE);
    }
}
