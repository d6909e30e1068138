/*
 * Receives the login outcome: an error message, or the account, user id and token.
 */
package com.example.universalsdk.User.Login.Presenter;

public interface OnLoginFinishedListener {
    //登入失败的回调
    void onError(String errorMsg);

    //登入成功的回调
    void onSuccess(String account, String user_id, String token);
}
