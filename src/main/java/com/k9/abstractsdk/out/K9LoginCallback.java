/*
 * Receives login results: account switch, success with a result, or a failure message.
 */
package com.k9.abstractsdk.out;

public interface K9LoginCallback {

    void onSwitchAccount();

    void onLoginSuccess(K9LoginResult KWLoginResult);

    void onLoginFail(String msg);

}
