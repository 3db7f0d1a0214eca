/*
 * Connects the K9 abstract SDK interface to the static KW9665Sdk API and keeps no fields of its
 * own. Apart from getDeviceInfo, each method hands its arguments to the KW9665Sdk call with the
 * matching purpose. Device info comes from UTDevice, using the context held by the K9Sdk
 * singleton. Two methods add behaviour. init reports success to its callback as soon as
 * KW9665Sdk.init returns. login wraps the caller's callback so that a successful result gains a
 * packed user string before it is passed on.
 */
package com.k9.fuse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.k9.abstractsdk.interf.IKWSdk;
import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9InitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9LoginResult;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.k9.abstractsdk.out.K9Sdk;
import com.obrario.gamesdk.KW9665Sdk;
import com.ut.device.UTDevice;

public class InnerSdkImpl implements IKWSdk {

    @Override
    public String getDeviceInfo() {
        // The context comes from the K9Sdk singleton rather than from an argument, so the result
        // depends on what that singleton holds when this is called.
        return UTDevice.getUtdid(K9Sdk.getInstance().getContext());
    }

    @Override
    public void applicationOncreate(final Application app) {
        KW9665Sdk.applicationOncreate(app);
    }

    @Override
    public void init(final Activity act, final K9InitCallback initCallback) {

        KW9665Sdk.init(act);
        // Success is reported right after KW9665Sdk.init returns, without waiting for any result
        // from it, and onInitFail is not called on this path.
        initCallback.onInitSuccess();

    }

    @Override
    public void noSplashActInit(final Activity act, final K9InitCallback initCallback) {

        // Unlike init, the callback goes to KW9665Sdk itself, so that call decides whether and
        // when it fires.
        KW9665Sdk.initNoSplashAct(act,initCallback);

    }

    @Override
    public void login(final Activity act, final K9LoginCallback loginCallback) {

        KW9665Sdk.login(act, new K9LoginCallback() {
            @Override
            public void onLoginSuccess(K9LoginResult loginResult) {
                // Packs the three login fields into one pipe-separated string. For example, user
                // name u1, id 42 and session s9 give username=u1|userid=42|sessionid=s9, and a
                // null field appears as the text null.
                String extension = "username=" + loginResult.getUserName() + "|userid=" + loginResult.getUserId() + "|sessionid=" + loginResult.getSessionid();
                // Replaces whatever the other field held, so the caller's callback sees the packed
                // string there.
                loginResult.setOther(extension);

                loginCallback.onLoginSuccess(loginResult);
            }

            // Failure and account switch reach the caller's callback unchanged.
            @Override
            public void onLoginFail(String msg) {
                loginCallback.onLoginFail(msg);
            }

            @Override
            public void onSwitchAccount() {
                loginCallback.onSwitchAccount();
            }
        });
    }

    @Override
    public void loginOut() {

        KW9665Sdk.loginOut();

    }

    @Override
    public void collectData(Activity act, K9RoleParams info, Boolean isCreateRole) {
        KW9665Sdk.collectData(act, info, isCreateRole);
    }

    @Override
    public void pay(Activity act, K9PayParams payParams, K9PayCallback payCallback) {

        KW9665Sdk.pay(act, payParams, payCallback);

    }

    @Override
    public void showExitGameDlg(Activity act, K9GameExitCallback gameExitCallback) {
        KW9665Sdk.showExitGameDlg(act, gameExitCallback);
    }

    @Override
    public void sdkDestroy() {
        KW9665Sdk.sdkDestroy();
    }

    @Override
    public void onCreate(Activity act) {
        KW9665Sdk.onCreate(act);
    }

    @Override
    public void onResume(Activity act) {
        KW9665Sdk.onResume(act);
    }

    @Override
    public void onPause(Activity act) {
        KW9665Sdk.onPause(act);
    }

    @Override
    public void onStart(Activity act) {
        KW9665Sdk.onStart(act);
    }

    @Override
    public void onRestart(Activity act) {
        KW9665Sdk.onRestart(act);
    }

    @Override
    public void onStop(Activity act) {
        KW9665Sdk.onStop(act);
    }

    @Override
    public void onDestroy(Activity act) {
        KW9665Sdk.onDestroy(act);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        KW9665Sdk.onNewIntent(act, intent);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Result code 78430 only adds a debug log; the result still goes to KW9665Sdk below for
        // every code.
        if(78430==resultCode){
            Log.d("test","9665centrer-closed");
        }
        KW9665Sdk.onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        KW9665Sdk.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        KW9665Sdk.onConfigurationChanged(act, newConfig);
    }
}
