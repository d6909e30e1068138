/*
 * Defines the callbacks an SMS login presenter drives: success with account, user id and token, an
 * error message, and a redirect to remote login.
 */
package com.example.universalsdk.User.Login.ViewModel;

import com.example.universalsdk.InterFace.CommonBoolCallback;

public interface SmsLoginModelView {
    void onSmsLoginSuccess(String account,String user_id,String token);
    void showLoginError(String error);
    void toRemoteLoginFragment(final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback);
}
