/*
 * Hooks for an Application's attach-base-context, create, configuration-change and terminate
 * events, each named as a proxy call.
 */
package com.k9.abstractsdk.interf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IKWApplicationListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Application application, Configuration newConfig);

    void onProxyTerminate();
}
