/*
 * Receives an HTTP call's outcome: result text on success, error text on failure.
 */
package com.k9.abstractsdk.interf;

public interface HttpResultCallback {
    void onSuccess(String result);
    void onFail(String err);
}
