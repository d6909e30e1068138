/*
 * Builds the password login screen and serves as the view side of its presenter. onCreateView
 * inflates a layout looked up by name, then wires the child account, password and agreement
 * fragments, the two login buttons and a hidden saved-account list to shared CommonStatus data.
 * Both buttons check the agreement's isAgree before calling the presenter. The presenter reports
 * back through showDialog, onUserLoginSuccess and toRemoteLoginFragment. onCreate must create the
 * presenter before any click arrives, and accountEdit and passEdit must be assigned before
 * anything writes to them.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Adapter.AccountSelectionAdapter;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.User.Login.Presenter.Impl.UserLoginPresenterImpl;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * 用户登录
 * */
public class UserLoginFragment extends Fragment implements UserLoginModelVIew {
    /**
     * Kept with no arguments because the platform recreates fragments through an empty public
     * constructor.
     */
    public UserLoginFragment(){
    }

    /**
     * Created in onCreate, which runs before onCreateView, so every click handler finds it set.
     */
    private UserLoginPresenter presenter;
    /**
     * Both are taken from the commonView_edit child fragments and stay null until
     * setAccountViewLayout and setPassViewLayout run.
     */
    private EditText accountEdit,passEdit;
    /**
     * Starts false to match the masked input type set in setPassViewLayout, and flips on each tap
     * of the eye button.
     */
    private Boolean isShowPass = false;
    /**
     * Both login handlers dereference this, so the lookup in setAgreementLayout must succeed.
     */
    private LoginAgreementView loginAgreementView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its view callbacks, together with the hosting
        // activity.
        presenter = new UserLoginPresenterImpl(this,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime through MResource. attachToRoot is false,
        // so the caller adds the returned view.
        final View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_user_login_view"), container, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();
        // Horizontal margins are 7% of universalWidth on each side, truncated by the int cast; for
        // example, a width of 1000 gives 70 px per side.
        layoutParams.setMargins((int) (CommonStatus.getInstance().universalWidth * 0.07),0,(int) (CommonStatus.getInstance().universalWidth * 0.07),0);
        setAgreementLayout();
        // Order matters: the account and password setup must assign accountEdit and passEdit
        // before setHintInfo and the account-list callback write into them.
        setAccountViewLayout(inflate );
        setPassViewLayout();
        setLoginButtonLayout(inflate);
        setRapidLayout(inflate);
        setChooseAccountLayout(inflate);
        setHintInfo();





        return inflate;
    }
    //初始化账号
    private void setAccountViewLayout(final View inflate ){
        // The cast assumes that the fragment registered under this id is a commonView_edit.
        commonView_edit fragment = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","userLogin_accountEdit"));
        Button dropDownButton = new Button(getContext());
        dropDownButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","drap_accounts")));
        dropDownButton.setText(getResources().getText(MResource.getIdByName(getContext(),"string","chooseAccount")));
        // The button fills the right-hand slot that setRightImage gives it.
        dropDownButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        dropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved accounts, the tap does nothing. Otherwise it toggles the list,
                // which it finds by id in the root view each time.
                if(CommonStatus.getInstance().getAccountsList().size() > 0){
                    if(inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).getVisibility() == View.VISIBLE){
                        inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).setVisibility(View.GONE);
                    }else{
                        inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).setVisibility(View.VISIBLE);

                    }
                }
            }
        });
        fragment.setRightImage(dropDownButton);
        fragment.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterAccount")));
        accountEdit = fragment.getEditView();
    }
    //初始化密码
    private void setPassViewLayout(){
        // This is the same child-fragment lookup as for the account field, but for the password
        // entry.
        commonView_edit fragment = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","userLogin_passEdit"));
        final Button isShowPassButton = new Button(getContext());
        isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","showpass")));
        isShowPassButton.setText(getResources().getText(MResource.getIdByName(getContext(),"string","showPass")));
        isShowPassButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        passEdit = fragment.getEditView();
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPass")));
        // The field starts masked, using text class plus the password variation.
        passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        isShowPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the password is shown, the tap restores the mask and the showpass icon.
                // When it is hidden, the tap switches to the visible-password variation and the
                // hidepass icon.
                if(isShowPass){
                    isShowPass = false;
                    isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(UserLoginFragment.this.getContext(),"drawable","showpass")));
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }else{
                    isShowPass = true;
                    isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(UserLoginFragment.this.getContext(),"drawable","hidepass")));
                    passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //显示密码
                }
            }
        });
        fragment.setRightImage(isShowPassButton);
    }
    //初始化登录按钮
    private void setLoginButtonLayout(View inflate){
        Button password_login = (Button) inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_loginButton"));
        // The base size of 16 is scaled by CommonStatus.getTextSize and applied in dip units.
        password_login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        password_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the agreement is ticked, the tap only shows a notice. Once it is ticked,
                // the raw text of both fields goes to the presenter with the fixed flag false.
                if(!loginAgreementView.isAgree){
                    NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(MResource.getIdByName(getContext(),"string","noticeCheckAgreement")),null);
                }else{
                    presenter.startPassLogin(accountEdit.getText().toString(),passEdit.getText().toString(),false);
                }
            }
        });
    }
    //初始化快速登录
    private void setRapidLayout(View inflate){
        Button rapid_login = (Button) inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_rapidButton"));
        rapid_login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        rapid_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!loginAgreementView.isAgree){
                    NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(MResource.getIdByName(getContext(),"string","noticeCheckAgreement")),null);
                }else{
                    // Rapid login takes no typed input and is gated only by the agreement.
                    presenter.startRapidLogin();
                }
            }
        });
    }
    //初始化选择账号
    private void setChooseAccountLayout(View inflate){
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // Side margins are 4% of universalFloat and the top margin is 11.5% of universalHeight,
        // truncated by intValue; for example, a height of 800 gives a top margin of 92 px.
        layoutParams.setMargins(
                new Double(
                        CommonStatus.getInstance().universalFloat * 0.04
                ).intValue(),
                new Double(
                        CommonStatus.getInstance().universalHeight * 0.115
                ).intValue(),
                new Double(
                        CommonStatus.getInstance().universalFloat * 0.04
                ).intValue(),
                0
        );
        final ListView listView = (ListView) inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView"));
        // The list starts hidden and is shown only by the dropdown button in the account field.
        listView.setVisibility(View.GONE);
        listView.setLayoutParams(layoutParams);
        // Picking an entry hides the list and fills both fields with that entry's stored account
        // and password.
        AccountSelectionAdapter adapter = new AccountSelectionAdapter(getContext(), new AccountSelectionCallback() {
            @Override
            public void selectAccount(String account, String pass) {
                listView.setVisibility(View.GONE);
                accountEdit.setText(account);
                passEdit.setText(pass);
            }
        });
        listView.setAdapter(adapter);
    }
    //初始化提示
    private void setHintInfo(){
        // Prefilling happens only when isFirstApp is false and at least one account is saved, and
        // it uses the entry at index 0.
        if(!CommonStatus.getInstance().isFirstApp){
            if(CommonStatus.getInstance().getAccountsList().size() > 0){
                // This is called from onCreateView on the UI thread, so runOnUiThread runs the
                // body at once.
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                accountEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getUsername());
                                passEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getPassword());
                            }
                        }
                );
            }
        }
    }

    //初始化用户协议
    private void setAgreementLayout(){
        // Looked up in the child fragment manager by id; the cast assumes a LoginAgreementView is
        // registered there.
        loginAgreementView = (LoginAgreementView) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","userLogin_agreementView"));
    }

    //弹出框回调
    @Override
    public void showDialog(String str, final CommonBoolCallback callback) {
        // When the notice dialog's callback fires, the presenter's callback receives true. A null
        // callback is allowed and is skipped.
        NoticeDialog.getInstance().showDialog(getContext(), str, new CommonCallback() {
            @Override
            public void callback(String str,String remark) {
                if(callback != null){
                    callback.callback(true);
                }
            }
        });
    }


    //登录
    @Override
    public void onUserLoginSuccess(final String account, final String user_id, final String token) {
        // The work is posted to the UI thread so the presenter can report from any thread.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                        // overridePendingTransition follows finish so the fade animations apply to
                        // this closing activity.
                        getActivity().overridePendingTransition(MResource.getIdByName(getActivity(),"anim","fade_in"),MResource.getIdByName(getActivity(),"anim","fade_out"));
                        SubAccountOutController outController = new SubAccountOutController();
                        // The sub-account flow starts from the login result after the activity is
                        // told to finish.
                        outController.startSubAccountLoginLogic(account,user_id,token);
                    }
                }
        );
    }


    @Override
    public void toRemoteLoginFragment(final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback) {
        // A null phone or a whitespace-only phone shows a notice instead of the remote-login
        // screen. Dismissing it saves a remote-login record for userId on singleThreadExecutor and
        // then reports true. callback is called without a null check, so callers must supply one
        // on this path.
        if(phone == null || phone.trim().length() == 0){
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(UserLoginFragment.this.getContext(), UserLoginFragment.this.getContext().getResources().getString( MResource.getIdByName(getContext(),"string","remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String str,String remark) {
                                    CommonStatus.getInstance().singleThreadExecutor.execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                                                    callback.callback(true);
                                                }
                                            }
                                    );
                                }
                            });
                        }
                    }
            );
            // This return keeps the blank-phone case from also navigating to remote login.
            return;
        }
        // Otherwise the host activity receives the ids, token, account and phone; the cast
        // requires the host to be a UniversalActivity.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((UniversalActivity) getActivity()).baseLoginViewToRemoteLogin(userId,token,account,phone);
                    }
                }
        );

    }
}
