/*
 * Shows a dialog that registers a new sub-account. On the UI thread, the trimmed nickname is
 * checked for emptiness. The register request then runs on CommonStatus's single-thread executor,
 * and the result is handled back on the UI thread of the context, which must be an Activity. On
 * success the dialog closes and the callback is invoked; on failure the dialog stays open and
 * shows the server message.
 */
package com.example.universalsdk.SubAccountSystem.Dialog;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Model.Impl.SubAccountModelImpl;

/**
 * 添加小号对话框：输入昵称后注册小号
 */
public class AddSubAccountDialog {

    /**
     * pid is passed unchanged to the register request along with the nickname.
     */
    public void showDialog(final String pid, final Context context, final CommonCallback callback) {
        View contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_add_sub_account_dialog"), null);
        // The back key closes the dialog but touching outside does not, so a stray tap does not
        // lose the input.
        final CommonDialog dialog = new CommonDialog(context, contentView, true, false);

        final EditText nicknameEdit = contentView.findViewById(MResource.getIdByName(context, "id", "addSubAccount_nicknameEdit"));
        nicknameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));

        Button confirmButton = contentView.findViewById(MResource.getIdByName(context, "id", "addSubAccount_confirmButton"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a nickname of only spaces count as empty.
                final String nickname = nicknameEdit.getText().toString().trim();
                if (nickname.isEmpty()) {
                    NoticeDialog.getInstance().showDialog(context, "请输入小号昵称", null);
                    return;
                }
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final BaseMapper mapper = new SubAccountModelImpl().getRegisterSubAccountMapper(nickname, pid);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a status of exactly 1 counts as success.
                                if (mapper.getStatus() != 1) {
                                    NoticeDialog.getInstance().showDialog(context, mapper.getReturn_msg(), null);
                                } else {
                                    // The callback receives two empty strings.
                                    dialog.dismiss();
                                    //刷新小号列表
                                    callback.callback("", "");
                                }
                            }
                        });
                    }
                });
            }
        });

        Button cancelButton = contentView.findViewById(MResource.getIdByName(context, "id", "addSubAccount_cancelButton"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The dialog is sized to 80% of universalWidth and 60% of universalHeight, truncated; for
        // example, 1000 by 500 gives 800 by 300.
        dialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.8).intValue(),
                Double.valueOf(CommonStatus.getInstance().universalHeight * 0.6).intValue());
    }
}
