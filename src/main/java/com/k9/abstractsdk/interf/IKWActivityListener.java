/*
 * Callbacks that mirror Activity lifecycle and result events. Each one is given the Activity it
 * concerns, so a single listener can serve several activities.
 */
package com.k9.abstractsdk.interf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IKWActivityListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Takes the same request code, result code and data that an Activity receives in its own
     * onActivityResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
