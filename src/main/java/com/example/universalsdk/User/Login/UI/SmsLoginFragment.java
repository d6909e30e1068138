/*
 * Renders a phone-number and SMS-code login form and acts as the view side of an
 * SmsLoginPresenter. onCreate creates the presenter, and onCreateView wires three child fragments
 * from the layout: the agreement box, the phone field and the code field with its send-SMS button.
 * Pressing login checks the agreement and then passes the phone and code to the presenter. The
 * presenter answers through showLoginError, onSmsLoginSuccess or toRemoteLoginFragment. That last
 * one either shows a no-phone dialog that records a remote login, or hands the values to the
 * hosting UniversalActivity.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Presenter.Impl.SmsLoginPresenterImpl;
import com.example.universalsdk.User.Login.Presenter.SmsLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.SmsLoginModelView;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

public class SmsLoginFragment extends Fragment implements SmsLoginModelView {
    private EditText phoneEdit;
    private EditText codeEdit;
    private LoginAgreementView loginAgreementView;
    private SmsLoginPresenter presenter;

    public SmsLoginFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before onCreateView wires the button that uses it. The fragment is
        // attached by then, so getActivity is available.
        presenter=new SmsLoginPresenterImpl(this,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_sms_login_view"),container,false);
        //设置LinearLayout布局
        LinearLayout.LayoutParams p=(LinearLayout.LayoutParams) v.getLayoutParams();
        // Left and right margins are each 7% of universalWidth. For 1080 that is 75.6, truncated
        // to 75.
        p.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth*0.07).intValue(),0,
                Double.valueOf(CommonStatus.getInstance().universalWidth*0.07).intValue(),0);

        //设置同意用户协议UI
        setAgreementLayout();
        //设置输入账户的view
        setPhoneViewLayout();
        //设置输入验证码的view
        setCodeViewLayout();
        //设置登录按钮
        setLoginButton(v);

        return v;
    }

    private void setPhoneViewLayout(){
        commonView_edit PhoneView=(commonView_edit)getChildFragmentManager()
                .findFragmentById(MResource.getIdByName(getContext(),"id","smsLogin_accountEdit"));

        phoneEdit=PhoneView.getEditView();
        phoneEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPhone")));
    }
    private void setCodeViewLayout(){
        commonView_edit CodeView=(commonView_edit)getChildFragmentManager()
                .findFragmentById(MResource.getIdByName(getContext(),"id","smsLogin_passEdit"));

        // The phone supplier reads the phone field each time it is called, so the number typed at
        // send time is used. The second supplier always gives an empty string, where
        // RemoteLoginView passes a user id.
        CodeView.setRightSendSmsButton(
                "phone_login",
                new ReplyString() {
                    @Override
                    public String getString() {
                        return phoneEdit.getText().toString();
                    }
                },
                new ReplyString() {
                    @Override
                    public String getString() {
                        return "";
                    }
                }
        );
        codeEdit=CodeView.getEditView();
        CodeView.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterCode")));
    }

    private void setLoginButton(View v){
        Button loginButton=v.findViewById(MResource.getIdByName(getContext(),"id","smsLogin_LoginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement a dialog is shown and the presenter is never called.
                if(!loginAgreementView.isAgree){
                    NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(
                            MResource.getIdByName(getContext(),"string","noticeCheckAgreement")),null);
                }else{
                    presenter.startSmsLogin(phoneEdit.getText().toString(),
                            codeEdit.getText().toString());
                }
            }
        });

    }

    //设置同意用户协议的按钮
    private void setAgreementLayout(){
        loginAgreementView=(LoginAgreementView)getChildFragmentManager()
                .findFragmentById(MResource.getIdByName(getContext(),"id","smsLogin_agreementView"));
    }



    @Override
    public void showLoginError(String errorString) {
        NoticeDialog.getInstance().showDialog(getContext(),errorString,null);
    }

    @Override
    public void onSmsLoginSuccess(final String account, final String user_id, final String token) {
        // The whole success path is posted to the UI thread. The activity is finished first, then
        // the sub-account login starts from inside the same runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getActivity(),"anim","fade_in")
                        ,MResource.getIdByName(getActivity(),"anim","fade_out"));

                SubAccountOutController controller=new SubAccountOutController();
                controller.startSubAccountLoginLogic(account,user_id,token);
            }
        });
    }

    @Override
    public void toRemoteLoginFragment(final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback) {
        // A null or blank phone means no code can be sent. The dialog's callback records a remote
        // login for userId and reports true instead.
        if(phone==null || phone.trim().length()==0){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(),getContext().getResources().getString(
                            MResource.getIdByName(getContext(),"string","remoteLoginNoPhone")),
                            new CommonCallback() {
                                @Override
                                public void callback(String data, String other) {
                                    // The save is moved off the UI thread onto the shared
                                    // executor. The caller's callback therefore receives true on
                                    // that executor thread.
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            //保存远程登录信息
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(userId);

                                            callback.callback(true);
                                        }
                                    });
                                }
                            });
                }
            });
        }else{
            // Casting getActivity to UniversalActivity requires this fragment to be hosted by one,
            // or a ClassCastException is thrown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((UniversalActivity)getActivity()).baseLoginViewToRemoteLogin(userId,token,account,phone);
                }
            });
        }
    }

}
