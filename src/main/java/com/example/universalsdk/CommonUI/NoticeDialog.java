/*
 * Lazily created holder that builds two kinds of modal notice: a single-button message and a
 * confirm/cancel prompt. Each call inflates a fresh layout, scales its text sizes through
 * CommonStatus, makes the body scrollable and wraps the view in a CommonDialog; the holder keeps
 * no other state. The optional callback runs only from the exit or confirm button, with two empty
 * strings, before the dialog is dismissed. After show, the window is resized to 80% of the shared
 * width and 60% of the shared height.
 */
package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class NoticeDialog {

    private static NoticeDialog instance;

    private NoticeDialog(){

    }

    /**
     * Creates the instance on the first call; since it has no instance fields, any instance would
     * behave the same.
     */
    public static NoticeDialog getInstance(){
        if(instance==null){
            instance = new NoticeDialog();
        }
        return instance;
    }

    //显示提示信息对话框
    public void showDialog(Context context, String body,@Nullable final CommonCallback callback){
        // Inflated without a parent; the view is then handed to CommonDialog, which displays it.
        View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","notify_dialog_layout"),null);
        final CommonDialog dialog = new CommonDialog(context,contentView,false,false);

        TextView titleMessage = contentView.findViewById(MResource.getIdByName(context,"id","notifyTitleView"));
        titleMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));

        TextView contentMessage = contentView.findViewById(MResource.getIdByName(context,"id","notifyContentView"));
        contentMessage.setText(body);
        contentMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(13));
        // Scrolling movement lets a long message scroll inside the text view.
        contentMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button exitButton = contentView.findViewById(MResource.getIdByName(context,"id","notifyExitButton"));
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    // Two empty strings are passed because this dialog collects no input; the
                    // callback runs before dismiss.
                    callback.callback("","");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The size is set after show; e.g. a shared width of 1000 and height of 600 give an 800 by
        // 360 window, with intValue truncating any fraction toward zero.
        dialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth*0.8).intValue(),
                Double.valueOf(CommonStatus.getInstance().universalHeight*0.6).intValue());
    }

    /**
     * Same setup as showDialog but with a layout holding separate confirm and cancel buttons.
     */
    public void showExitDialog(Context context, String body,@Nullable final CommonCallback callback){
        View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","notice_exit_dialog"),null);
        final CommonDialog dialog = new CommonDialog(context,contentView,false,false);

        TextView titleMessage = contentView.findViewById(MResource.getIdByName(context,"id","notifyTitleView"));
        titleMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));

        TextView contentMessage = contentView.findViewById(MResource.getIdByName(context,"id","notifyContentView"));
        contentMessage.setText(body);
        contentMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(13));
        contentMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button exitButton = contentView.findViewById(MResource.getIdByName(context,"id","confirm_button"));
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.callback("","");
                }
                dialog.dismiss();
            }
        });

        // Cancel only dismisses; the callback is never run from this button.
        Button cancel_button = contentView.findViewById(MResource.getIdByName(context,"id","cancel_button"));
        cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth*0.8).intValue(),
                Double.valueOf(CommonStatus.getInstance().universalHeight*0.6).intValue());
    }
}
