/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.example.universalsdk.InterFace;

public interface CommonBoolCallback {
    void callback(boolean isSuccess);
}
