/*
 * A reset-password screen where the user enters a phone number, an SMS code and a new password.
 * onCreateView inflates the layout, whose fragment tags create three commonView_edit rows, and
 * then wires those rows and the two buttons; the code row gets a send-code button of type "forget"
 * that reads the phone field live. Confirm validates the input locally, posts phone, code and
 * password to the "forget_password" URL on the shared single-thread executor, and shows the result
 * on the UI thread. On success, and when the back button is pressed, UniversalActivity is asked to
 * return to the login view.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码：手机号+验证码重设密码
 */
public class BaseForgetPassView extends Fragment {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passEdit;

    public BaseForgetPassView() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_forget_pass_view"), container, false);
        // These assignments need a non-null container, because only then does inflate give the
        // root layout params to resize.
        inflate.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        inflate.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        // This must come after inflate: the child rows exist only once their fragment tags are
        // inflated, and before that findFragmentById returns null.
        setEditLayout();
        setButtonLayout(inflate);
        return inflate;
    }

    //设置输入框
    private void setEditLayout() {
        commonView_edit phoneView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "forgetPass_phoneEdit"));
        phoneEdit = phoneView.getEditView();
        phoneView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPhone")));

        commonView_edit codeView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "forgetPass_codeEdit"));
        codeEdit = codeView.getEditView();
        codeView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
        // The phone supplier reads phoneEdit when the code button is pressed, so the button sends
        // what is typed at that moment; the user id it sends is always empty.
        codeView.setRightSendSmsButton("forget", new ReplyString() {
            @Override
            public String getString() {
                return phoneEdit.getText().toString();
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return "";
            }
        });

        commonView_edit passView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "forgetPass_passEdit"));
        passEdit = passView.getEditView();
        passView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPass")));
    }

    //设置确定和返回按钮
    private void setButtonLayout(View inflate) {
        Button confirmButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "forgetPass_confirmButton"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString();
                final String code = codeEdit.getText().toString();
                final String pass = passEdit.getText().toString();
                String err = VerifyStringUtils.verifyPhone(phone);
                // The checks stop at the first error. An invalid phone hides every later error;
                // then the code must be exactly 6 characters, so "12345" or "1234567" fails here;
                // then comes the password rule.
                if (err == null && code.length() != 6) {
                    err = getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightCode"));
                }
                if (err == null) {
                    err = VerifyStringUtils.verifyPass(pass);
                }
                if (err != null) {
                    NoticeDialog.getInstance().showDialog(getContext(), err, null);
                    return;
                }
                // Each tap queues its own request, and the single-thread executor runs the queued
                // requests one after another.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final BaseMapper baseMapper = sendForgetPassword(phone, code, pass);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A status other than 1 leaves the form as it is and shows the
                                // server message. On success, navigation happens only in the
                                // dialog's callback, not immediately.
                                if (baseMapper.getStatus() != 1) {
                                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                                } else {
                                    NoticeDialog.getInstance().showDialog(getContext(), "密码修改成功", new CommonCallback() {
                                        @Override
                                        public void callback(String data, String message) {
                                            ((UniversalActivity) getActivity()).forgetPassViewToLoginView();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        Button backButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "forgetPass_backButton"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UniversalActivity) getActivity()).forgetPassViewToLoginView();
            }
        });
    }

    //请求重设密码
    private BaseMapper sendForgetPassword(final String phone, final String code, final String pass) {
        // This blocks on the network, so it is only called from the executor; Gson maps the reply
        // onto BaseMapper.
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("forget_password"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
                    {
                        put("phone", phone);
                        put("code", code);
                        put("password", pass);
                    }
                }));
        return new Gson().fromJson(object.toString(), BaseMapper.class);
    }
}
