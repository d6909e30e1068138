/*
 * Shows the account-and-password registration screen and acts as the register view for a
 * UserRegisterPresenterImpl. The edit fields are child fragments looked up from the inflated
 * layout. The register button checks the agreement and the repeat password, then either starts
 * registration or first asks for storage permission, registering a callback that starts it later.
 * The view callbacks post their UI work to the activity, because the presenter calls them from its
 * executor thread. On success, the host activity is closed and the sub-account login flow starts.
 */
package com.example.universalsdk.User.Register.UI;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.User.Register.Presenter.Impl.UserRegisterPresenterImpl;
import com.example.universalsdk.User.Register.Presenter.UserRegisterPresenter;
import com.example.universalsdk.User.Register.ViewModel.RegisterModelView;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * The three EditText fields are taken from commonView_edit child fragments in onCreateView, so
 * they are null until the view has been created.
 */
public class AccountRegisterFragment extends Fragment implements RegisterModelView {
    private EditText accountEdit;
    private EditText passEdit;
    private EditText passAgainEdit;
    private UserRegisterPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built in onCreate with the host activity, so that activity is present
        // before any click can reach it.
        presenter = new UserRegisterPresenterImpl(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_account_register_view"), container, false);
        ((LinearLayout.LayoutParams) inflate.getLayoutParams()).setMargins((int) (CommonStatus.getInstance().universalWidth * 0.07), 0, (int) (CommonStatus.getInstance().universalWidth * 0.07), 0);

        setAccountEditLayout(inflate);
        setPassEditLayout(inflate);
        setPassAgainEditLayout(inflate);
        setRegisterButtonLayout(inflate);
        return inflate;
    }

    private void setAccountEditLayout(View inflate) {
        // The child fragment is found by id in the child fragment manager, so the layout must
        // declare it; the cast assumes it is a commonView_edit.
        commonView_edit accountView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "accountRegister_accountEdit"));
        accountEdit = accountView.getEditView();
        accountEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterAccount")));
    }

    private void setPassEditLayout(View inflate) {
        commonView_edit passView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "accountRegister_passEdit"));
        passEdit = passView.getEditView();
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPass")));
    }

    private void setPassAgainEditLayout(View inflate) {
        commonView_edit passAgainView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "accountRegister_passAgainEdit"));
        passAgainEdit = passAgainView.getEditView();
        passAgainEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPassAgain")));
    }

    private void setRegisterButtonLayout(View inflate) {
        Button registerButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "accountRegister_registerButton"));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement child fragment is read on every click, so its isAgree value
                // reflects the checkbox at the moment of the tap.
                AgreementView agreementView = ((AgreementView) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "accountRegister_agreement")));
                if (!agreementView.isAgree)
                    showError("请勾选协议");
                else {
                    // The repeat-password check happens here because the presenter's account flow
                    // does not check it; an empty field only passes when both fields are empty.
                    if (!passEdit.getText().toString().equals(passAgainEdit.getText().toString()))
                        showError(getContext().getResources().getString(MResource.getIdByName(getContext(), "string","notice_secondDifferentPass")));
                    else {
                        String[] PERMISSIONS = {
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        // Permission is requested only when write access is missing and the
                        // first-permission flag is set. Otherwise registration starts right away,
                        // even without the permission, and the later picture save simply reports
                        // its own result.
                        if (ContextCompat.checkSelfPermission(CommonStatus.getInstance().universalContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) !=
                                PackageManager.PERMISSION_GRANTED&&SaveInfoUtils.getInstance().isFirstPermission()) {
                            // On this path the stored callback is what starts registration; the
                            // permission request itself does not. The fields are read when that
                            // callback runs, not when the button is pressed.
                            SaveInfoAfterPermissionUtils.getInstance().setCallback(new CommonCallback() {
                                @Override
                                public void callback(String data, String message) {
                                    presenter.startAccountRegister(accountEdit.getText().toString(), passEdit.getText().toString(),
                                            CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE));
                                }
                            });
                            // The request code is storePermission, the code under which the
                            // permission result comes back to the activity.
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, CommonStatus.getInstance().storePermission);
                        } else {
                            presenter.startAccountRegister(accountEdit.getText().toString(), passEdit.getText().toString(),
                                    CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showError(final String err) {
        // Errors can arrive from the presenter's executor thread, so the dialog is posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialog.getInstance().showDialog(getContext(), err, null);
            }
        });
    }

    @Override
    public void showSavePictureDialog(final CommonBoolCallback callback) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the saved-picture notice. Its callback always reports true on the
                // executor, whatever the user pressed, and the presenter then continues with
                // login.
                NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_saveMap")),
                        new CommonCallback() {
                            @Override
                            public void callback(String data, String message) {
                                CommonStatus.getInstance().singleThreadExecutor.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.callback(true);
                                            }
                                        }
                                );
                            }
                        });
            }
        });
    }

    @Override
    public void onRegisterAndLoginSuccess(final String account, final String user_id, final String token) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity finishes before the sub-account login logic starts, and the fade
                // animations replace the default close transition.
                getActivity().finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getActivity(), "anim", "fade_in"), MResource.getIdByName(getActivity(), "anim", "fade_out"));
                new SubAccountOutController().startSubAccountLoginLogic(account, user_id, token);
            }
        });
    }

}
