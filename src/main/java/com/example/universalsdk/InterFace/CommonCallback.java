/*
 * Callers put a server message in either argument, depending on the outcome.
 */
package com.example.universalsdk.InterFace;

public interface CommonCallback {
    void callback(String data, String message);
}
