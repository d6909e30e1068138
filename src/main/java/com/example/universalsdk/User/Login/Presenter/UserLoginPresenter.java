/*
 * Starts a password login, possibly flagged as registration, or a quick registration.
 */
package com.example.universalsdk.User.Login.Presenter;

public interface UserLoginPresenter {
    //执行密码登入
    void startPassLogin(String account, String pass, boolean isRegister);

    //执行快速注册返回账号密码
    void startRapidLogin();
}
