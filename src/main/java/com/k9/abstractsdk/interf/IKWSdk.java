/*
 * Contract for a pluggable SDK covering initialization, login, payment, logout, role data
 * reporting, the exit dialog and teardown, with results delivered through the matching K9 callback
 * types. Because it extends IKWActivityListener, every implementation also receives activity
 * lifecycle events.
 */
package com.k9.abstractsdk.interf;

import android.app.Activity;
import android.app.Application;

import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9InitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;

/**
 * sdk接口基类
 */
public interface IKWSdk extends IKWActivityListener {

    void init(Activity act, K9InitCallback initCallback);

    void login(Activity act, K9LoginCallback loginCallback);

    void pay(Activity act, K9PayParams payParams, K9PayCallback payCallback);

    void loginOut();

    /**
     * isLogin is a boxed Boolean, so callers may pass null.
     */
    void collectData(Activity activity, K9RoleParams roleParams, Boolean isLogin);

    void showExitGameDlg(Activity act, K9GameExitCallback cb);

    void sdkDestroy();

    String getDeviceInfo();

    // others
    void applicationOncreate(Application application);

    void noSplashActInit(Activity act, K9InitCallback initCallback);
}
