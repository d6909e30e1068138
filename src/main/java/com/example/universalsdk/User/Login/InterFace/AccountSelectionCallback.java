/*
 * Receives an account and its password as chosen by the user.
 */
package com.example.universalsdk.User.Login.InterFace;

public interface AccountSelectionCallback {
    void selectAccount(String account, String pass);
}
