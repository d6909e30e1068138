/*
 * Receives the chosen sub-account together with its pid and user id.
 */
package com.example.universalsdk.SubAccountSystem.InterFace;

public interface SubAccountSelectionCallback {
    void selectSubAccount(String subAccount, String subAccountPid, String userID);
}
