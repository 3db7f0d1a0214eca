/*
 * Robolectric tests of PluginHelper.judgeUpdateSdk, which prepares the plugin APK cached as
 * kw9665plugin.apk in the kw9665_oriapk dir and reports through PluginInitCallback. One test
 * covers how the cache is replaced by, kept over, or preferred to the bundled sdklib.so asset, and
 * the defVer sent in the version check. Others cover a plugin download that fails after being
 * offered, and the signature check when debugFlag is off. start() resets result and run() waits
 * until a callback sets it.
 */
package com.obrario.inner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
    private SdkServer server;
    /**
     * Built as a field initialiser, before setUp calls Host.reset; the tests use it only to run
     * the looper.
     */
    private Host host = new Host(false);
    private Activity act;
    private File cache;
    private byte[] bundled;
    private String result;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.initXutils(act);
        cache = new File(act.getDir("kw9665_oriapk", 0), "kw9665plugin.apk");
        bundled = act.getAssets().open("kw9665assets/sdklib.so").readAllBytes();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PluginHelper start(boolean debug) throws Exception {
        result = null;
        PluginHelper h = new PluginHelper();
        h.judgeUpdateSdk(act, new PluginHelper.PluginInitCallback() {
            public void onSuccess() { result = "ok"; }
            public void onFail(String msg) { result = msg; }
        });
        if (!debug) {
            // debugFlag is set after judgeUpdateSdk has returned, so the test relies on the flag
            // being read later in the flow.
            Host.set(PluginHelper.class, h, "debugFlag", false);
        }
        return h;
    }

    private String run() throws Exception {
        // The return of runUntil is ignored; if no callback fires in time, the null result reaches
        // the caller's assert.
        host.runUntil(() -> result != null, 10000);
        return result;
    }

    static AlertDialog alert(String msg) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so dialogs without a message never
            // match.
            if (d.isShowing() && d instanceof AlertDialog && msg.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void cachedPluginRules() throws Exception {
        // A stale cache of unknown version is replaced by the bundled plugin, and defVer 1 is
        // reported.
        Files.write(cache.toPath(), "stale".getBytes());
        start(true);
        assertEquals("ok", run());
        assertArrayEquals(bundled, Files.readAllBytes(cache.toPath()));
        assertEquals("1", server.lastParams(SdkServer.PATH_VERSION).get("defVer"));
        assertNotNull(PluginLodaer.getInstance().loadSdkImpl());

        // The cache now equals the bundled plugin, so the next run must not rewrite it, shown by
        // the unchanged modification time.
        cache.setLastModified(1000000L);
        start(true);
        assertEquals("ok", run());
        assertEquals(1000000L, cache.lastModified());

        // a cached plugin of a newer version than the bundled one is kept and asked for
        Files.write(cache.toPath(), "v5".getBytes());
        PackageInfo v5 = new PackageInfo();
        v5.versionCode = 5;
        // The shadow package manager reports versionCode 5 for that path, though the file is not a
        // real APK.
        shadowOf(act.getPackageManager()).setPackageArchiveInfo(cache.getAbsolutePath(), v5);
        start(true);
        assertEquals("ok", run());
        assertEquals("5", server.lastParams(SdkServer.PATH_VERSION).get("defVer"));
        assertEquals("v5", new String(Files.readAllBytes(cache.toPath())));
    }

    /** The server answers the version check with the plugin, then no longer serves the file. */
    private void offerThenWithdraw(int type) throws Exception {
        server.setPlugin(2, type, bundled);
        start(true);
        // Polls every 10 ms until the version request has reached the server, then sleeps 300 ms
        // more before withdrawing the file.
        while (server.requestCount(SdkServer.PATH_VERSION) == 0) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        server.clearPlugin();
    }

    @Test
    public void failedDownload() throws Exception {
        // Type 1: the failed download falls back to the bundled plugin and still succeeds, after
        // one download request.
        offerThenWithdraw(1);
        assertEquals("ok", run());
        assertArrayEquals(bundled, Files.readAllBytes(cache.toPath()));
        assertEquals(1, server.requestCount("/download/kw9665plugin_2.apk"));
        cache.delete();

        // Type 2: the failure shows the 资源加载失败 dialog with no result yet. Once the file is served
        // again, its positive button retries; the counter reads 3 afterwards.
        offerThenWithdraw(2);
        host.runUntil(() -> alert("资源加载失败") != null, 10000);
        AlertDialog d = alert("资源加载失败");
        assertNull(result);
        server.setPlugin(2, 2, bundled);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ok", run());
        assertEquals(3, server.requestCount("/download/kw9665plugin_2.apk"));
        assertArrayEquals(bundled, Files.readAllBytes(cache.toPath()));
    }

    @Test
    public void unsignedPluginFailsOutsideDebug() throws Exception {
        // With debugFlag off, the served plugin fails the signature check with this message, and
        // no plugin class loader is set.
        server.setPlugin(2, 1, bundled);
        start(false);
        assertEquals("签名不匹配！！！", run());
        assertNull(PluginLodaer.getInstance().getmClassLoader());
    }
}
