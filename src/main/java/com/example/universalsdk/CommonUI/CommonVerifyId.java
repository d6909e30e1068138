/*
 * Shows a real-name form (name and ID number) inside a fragment, optionally styled as a dialog,
 * and submits it to the server. onCreateView inflates the layout, then sizes the title, takes the
 * two EditTexts from child commonView_edit fragments, wires the confirm button and sizes the hint
 * text. A click checks the ID text with VerifyStringUtils and, if it passes, runs submitVerifyId
 * on CommonStatus's singleThreadExecutor. That method posts the request, then either shows the
 * server message or refreshes the stored user info and calls the success callback, both back on
 * the UI thread. setDialog must be called before the view is created for the dialog styling to
 * apply.
 */
package com.example.universalsdk.CommonUI;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class CommonVerifyId extends Fragment {
    private View inflate;

    private EditText nameEdit;
    private EditText idEdit;

    /**
     * Read only in setTitleLayout during onCreateView, so changing it after the view exists has no
     * visible effect.
     */
    private Boolean isDialog = false;

    public void setDialog(Boolean dialog) {
        isDialog = dialog;
    }

    /**
     * Called on the UI thread with the entered name and ID number after a successful submission;
     * when null, success is silent.
     */
    private CommonCallback successCallback = null;

    public void setSuccessCallback(CommonCallback successCallback) {
        this.successCallback = successCallback;
    }

    //设置弹窗背景和尺寸
    public void setDialogSize() {
        // Works only after onCreateView has assigned the inflate field; the background drawable
        // plus the shared width and height from CommonStatus turn the embedded form into a
        // dialog-sized panel.
        View view = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_layout"));
        view.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "dialog_shape")));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = CommonStatus.getInstance().universalHeight;
        params.width = CommonStatus.getInstance().universalWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflate field is assigned before any helper runs because setDialogSize and
        // setButtonLayout read the field rather than a parameter; attachToRoot is false since the
        // fragment manager attaches the returned view itself.
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_verify_id"), container, false);
        setTitleLayout(inflate);
        setEditLayout();
        setButtonLayout();
        setInfoLayout(inflate);
        return inflate;
    }

    //设置标题
    private void setTitleLayout(View inflate) {
        if (isDialog) {
            setDialogSize();
        }
        TextView commonVerifyId_title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_title"));
        // Sizes are passed through CommonStatus.getTextSize; this form uses base 19 for the title,
        // 16 for the button and 9 for the hint.
        commonVerifyId_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
    }

    //设置输入框
    private void setEditLayout() {
        // The edit boxes live in nested commonView_edit fragments, so they are found through the
        // child fragment manager; their EditTexts are kept in fields for the click handler and for
        // submitVerifyId.
        commonView_edit realNameView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_realNameEdit"));
        nameEdit = realNameView.getEditView();
        nameEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeRealName")));
        commonView_edit idCardView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_idCardEdit"));
        idEdit = idCardView.getEditView();
        idEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeIdCard")));
    }

    //设置确定按钮
    private void setButtonLayout() {
        Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_button"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ID number is checked locally; a non-null return is the error text to
                // show, and the name is sent without a local check.
                String errorInfo = VerifyStringUtils.verifyIdCard(idEdit.getText().toString());
                if (errorInfo != null) {
                    NoticeDialog.getInstance().showDialog(getContext(), errorInfo, null);
                } else {
                    // The blocking HTTP call is handed to the shared executor so it does not run
                    // on the UI thread.
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            submitVerifyId();
                        }
                    });
                }
            }
        });
    }

    //设置小提示
    private void setInfoLayout(View inflate) {
        TextView commonVerifyId_textInfo = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_textInfo"));
        commonVerifyId_textInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(9));
    }

    //发送修改验证信息的http请求
    private BaseMapper sendVerifyId(final String name, final String id) {
        //获得http请求的结果
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("idcard_change"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
                    {
                        // The request carries three fields, the current main user id from
                        // CommonStatus plus the entered ID number and name; the URL comes from
                        // SendHttp's map under the key idcard_change.
                        put("user_id", CommonStatus.getInstance().mainUserId);
                        put("idcard", id);
                        put("real_name", name);
                    }
                }));

        Gson gson = new Gson();
        // The JSON reply goes through its string form into BaseMapper, whose status and return_msg
        // submitVerifyId reads.
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

    //请求实名认证，并判断返回是否可用
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void submitVerifyId() {
        // Runs on the executor thread and blocks until the reply arrives; any status other than 1
        // is treated as failure.
        BaseMapper baseMapper = sendVerifyId(nameEdit.getText().toString(), idEdit.getText().toString());
        //返回值不成功，显示错误提示
        if (baseMapper.getStatus() != 1) {
            // Dialogs need the UI thread, so the server's return_msg is shown through
            // runOnUiThread exactly as received.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                }
            });

        }
        //否则重新获取用户信息，并保留原用户id
        else {
            // The id is saved before the refresh and written back afterwards, so the stored user
            // keeps its previous id whatever getUserInfo returns for it.
            String id = CommonStatus.getInstance().getUserInfo().getId();
            CommonStatus.getInstance().setUserInfo(new LoginModelImpl().getUserInfo(CommonStatus.getInstance().getUserInfo().getId(),
                    CommonStatus.getInstance().getUserInfo().getAccount()));
            CommonStatus.getInstance().getUserInfo().setId(id);

            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //回调
                    if (successCallback != null) {
                        // The callback receives the field contents as read at that moment on the
                        // UI thread.
                        successCallback.callback(nameEdit.getText().toString(), idEdit.getText().toString());
                    }
                }
            });
        }
    }
}
