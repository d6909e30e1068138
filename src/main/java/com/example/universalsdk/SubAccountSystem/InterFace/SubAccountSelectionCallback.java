package com.example.universalsdk.SubAccountSystem.InterFace;

public interface SubAccountSelectionCallback {
    void selectSubAccount(String subAccountId, String subAccountPid, String userID);
}
