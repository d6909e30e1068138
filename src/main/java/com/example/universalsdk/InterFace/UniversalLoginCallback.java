/*
 * Game-side hook that receives a login's account, token and id, or a logout.
 */
package com.example.universalsdk.InterFace;

public interface UniversalLoginCallback {
    void LoginSuccess(String account, String token, String id);

    void Logout();
}
