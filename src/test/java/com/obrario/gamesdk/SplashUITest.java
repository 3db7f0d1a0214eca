/*
 * Runs the launcher path from the splash activity to the H5 game activity against the local SDK
 * server. The first test serves the plugin packaged in assets and answers the permission stub. It
 * then checks the version request's parameters, the progress dialog, the cached plugin file, the
 * channel data, and that the game opens no sooner than 3 s after permissions were granted. The
 * second test forces init to fail with a message, then retries from the error dialog; tearDown
 * clears the forced failure so it can't reach a later test.
 */
package com.obrario.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.k9.abstractsdk.util.StringDealUtils;
import com.k9.h5.K9h5GameActivity;
import com.k9.loadingview.KProgressHUD;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.KWChannelUtil;
import com.obrario.gamesdk.plugin.StubOneActivity;
import com.obrario.kw9665sdk.out.KWSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SplashUITest {
    private SdkServer server;
    private Host host = new Host(false);

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        KWSdk.initFailForTest = null;
        server.stop();
    }

    @Test
    public void launcherSetsUpPluginAndOpensGame() throws Exception {
        // The plugin bytes in the app's assets, served as the download so the cached copy can be
        // compared byte for byte.
        byte[] plugin = Host.app().getAssets().open("kw9665assets/sdklib.so").readAllBytes();
        server.setPlugin(3, 1, plugin);
        Activity splash = host.launch();
        host.run(100);
        StubOneActivity stub = host.find(StubOneActivity.class);
        String[] asked = shadowOf(stub).getLastRequestedPermission().requestedPermissions;
        shadowOf(Host.app()).grantPermissions(asked);
        // Request code 111 and all-zero results, which is PERMISSION_GRANTED for each permission.
        stub.onRequestPermissionsResult(111, asked, new int[asked.length]);
        host.runUntil(() -> host.find(StubOneActivity.class) == null, 1000);
        // The 3 s minimum below is measured from here, once the stub has closed.
        long t0 = SystemClock.uptimeMillis();

        // Channel data read from config: game id, key and channel.
        assertArrayEquals(new String[] {"1297", "k9h5game1297key", "default"}, KWChannelUtil.channelMsg);
        assertTrue(host.runUntil(() -> host.find(K9h5GameActivity.class) != null, 10000));
        assertTrue(SystemClock.uptimeMillis() - t0 >= 3000);
        assertTrue(splash.isFinishing());

        Map<String, String> p = server.lastParams(SdkServer.PATH_VERSION);
        assertEquals("1", p.get("defVer"));
        assertEquals("1297", p.get("gameId"));
        assertEquals("default", p.get("channel"));
        assertEquals("2", p.get("pluginStyle"));
        // The sign is checked as the MD5 of the default version joined by a dash to the salt
        // string.
        assertEquals(StringDealUtils.getStringMD5("1-SIGN_SALT_PLACEHOLDER"), p.get("sign"));
        KProgressHUD hud = null;
        // The last KProgressHUD shown is the download progress; it must end at 100 and be closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            hud = d instanceof KProgressHUD ? (KProgressHUD) d : hud;
        }
        assertEquals(100, hud.getProgress());
        assertFalse(hud.isShowing());
        // The downloaded plugin is cached in the app-private kw9665_oriapk directory.
        File cache = new File(splash.getDir("kw9665_oriapk", 0), "kw9665plugin.apk");
        assertArrayEquals(plugin, Files.readAllBytes(cache.toPath()));
        assertEquals("1297", KWSdk.getInstance().getGameId());
        assertEquals("k9h5game1297key", KWSdk.getInstance().getGameKey());
    }

    @Test
    public void failedInitOffersRetry() throws Exception {
        // Forces KWSdk init to fail with this message.
        KWSdk.initFailForTest = "网络异常";
        Host.grantManifestPermissions();
        host.launch();
        host.run(1000);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("网络异常", shadowOf(d).getMessage());
        assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertNull(host.find(K9h5GameActivity.class));
        // a successful retry opens the game at once, and the 3 s timer opens it no second time
        KWSdk.initFailForTest = null;
        // Clearing the forced failure before the retry lets the second init succeed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.find(K9h5GameActivity.class) != null, 1000));
        K9h5GameActivity game = host.find(K9h5GameActivity.class);
        host.run(3000);
        assertSame(game, host.find(K9h5GameActivity.class));
    }
}
