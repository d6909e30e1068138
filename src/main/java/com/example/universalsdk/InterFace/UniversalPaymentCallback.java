/*
 * Reports a payment's outcome: success with no data, or failure with a string.
 */
package com.example.universalsdk.InterFace;

public interface UniversalPaymentCallback {
    void spendSuccess();

    void spendFailed(String data);
}
