/*
 * Robolectric test of AppChangeReciver's static fields installPackageName and installGameName. A
 * package-added broadcast sets them from the broadcast's package and the label the package manager
 * gives; a removal only logs. Each package is registered in the shadow package manager before its
 * broadcast. The main looper is idled after each send, so the receiver has run before the asserts.
 */
package com.obrario.gamesdk.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.k9h5.game1297.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppChangeReciverTest {
    /** Sends the broadcast as Android does after an install or removal, to the started app. */
    private static void send(String action, String pkg) {
        Host.app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void keepsLastInstalledAppAndLogsRemovals() {
        // The fields are static and outlive a single test, so they are cleared before the first
        // broadcast.
        AppChangeReciver.installPackageName = null;
        AppChangeReciver.installGameName = null;
        install("com.x.y", "新游戏");
        send(Intent.ACTION_PACKAGE_ADDED, "com.x.y");
        assertEquals("com.x.y", AppChangeReciver.installPackageName);
        assertEquals("新游戏", AppChangeReciver.installGameName);

        install("org.probe.one", "壹号");
        send(Intent.ACTION_PACKAGE_ADDED, "org.probe.one");
        assertEquals("org.probe.one", AppChangeReciver.installPackageName);
        assertEquals("壹号", AppChangeReciver.installGameName);

        // A package unknown to the package manager still sets the package name, but the label
        // becomes null.
        send(Intent.ACTION_PACKAGE_ADDED, "com.not.found");
        assertEquals("com.not.found", AppChangeReciver.installPackageName);
        assertNull(AppChangeReciver.installGameName);

        // Removal leaves installPackageName as it was and shows only in the log under
        // AppChangeReciver.TAG.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.x.y");
        assertEquals("com.not.found", AppChangeReciver.installPackageName);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppChangeReciver.TAG)) {
            logged |= item.msg.equals("卸载了com.x.y");
        }
        assertTrue(logged);
    }
}
