/*
 * Defines the callbacks the password and rapid login presenter drives, implemented by
 * UserLoginFragment: show a dialog, report success, and redirect to remote login.
 */
package com.example.universalsdk.User.Login.ViewModel;

import com.example.universalsdk.InterFace.CommonBoolCallback;

public interface UserLoginModelVIew {
    void showDialog(String str, final CommonBoolCallback callback);
    void onUserLoginSuccess(String account,String user_id,String token);
    void toRemoteLoginFragment(final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback);
}
