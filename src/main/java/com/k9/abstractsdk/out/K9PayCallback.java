/*
 * Receives payment results: success, user cancellation, or a failure message.
 */
package com.k9.abstractsdk.out;

public interface K9PayCallback {

    void onPaySuccess();

    void onPayCancel();

    void onPayFail(String msg);

}
