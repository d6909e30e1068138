/*
 * Callbacks for the two outcomes of a registration attempt: error or success.
 */
package com.example.universalsdk.User.Register.Presenter;

public interface OnRegisterFinishedListener {
    void onError(String err);

    void onRegisterSuccess(String account, String user_id, String token);
}
