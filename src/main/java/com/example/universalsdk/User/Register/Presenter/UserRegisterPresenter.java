/*
 * Entry points a register view calls to start account or phone/SMS registration; validation and
 * network work happen in the implementation.
 */
package com.example.universalsdk.User.Register.Presenter;

public interface UserRegisterPresenter {
    void startAccountRegister(final String account, final String pass, final String shareUserId,final String os_ver);

    void startSmsRegister(final String phone, final String pass, final String passAgain, final String code,final String shareUserId,final String os_ver);
}
