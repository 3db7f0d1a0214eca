package com.obrario.gamesdk.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.k9h5.game1297.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppChangeReciverTest {
    /**
     * Robolectric registers manifest receivers without their data scheme, so app.sendBroadcast
     * misses this one: deliver the broadcast, as Android would, to what the manifest declares for it.
     */
    private static void send(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> found = Host.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        Class<?> cls = Class.forName(found.get(0).activityInfo.name);
        ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(Host.app(), intent);
    }

    @Test
    public void keepsLastInstalledAppAndLogsRemovals() throws Exception {
        Host.reset();
        AppChangeReciver.installPackageName = null;
        AppChangeReciver.installGameName = null;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.x.y";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.x.y";
        info.applicationInfo.nonLocalizedLabel = "新游戏";
        shadowOf(Host.app().getPackageManager()).installPackage(info);

        send(Intent.ACTION_PACKAGE_ADDED, "com.x.y");
        assertEquals("com.x.y", AppChangeReciver.installPackageName);
        assertEquals("新游戏", AppChangeReciver.installGameName);

        send(Intent.ACTION_PACKAGE_ADDED, "com.not.found");
        assertEquals("com.not.found", AppChangeReciver.installPackageName);
        assertNull(AppChangeReciver.installGameName);

        send(Intent.ACTION_PACKAGE_REMOVED, "com.x.y");
        assertEquals("com.not.found", AppChangeReciver.installPackageName);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppChangeReciver.TAG)) {
            logged |= item.msg.equals("卸载了com.x.y");
        }
        assertTrue(logged);
    }
}
