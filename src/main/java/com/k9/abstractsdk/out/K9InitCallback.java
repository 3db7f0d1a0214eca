/*
 * Receives the result of SDK initialization: success or a failure message.
 */
package com.k9.abstractsdk.out;

public interface K9InitCallback {

    void onInitSuccess();

    void onInitFail(String msg);
}
