/*
 * Starts a login with a phone number and its verification code.
 */
package com.example.universalsdk.User.Login.Presenter;

public interface SmsLoginPresenter {
    //执行手机号码登入
    void startSmsLogin(String phone, String code);
}
