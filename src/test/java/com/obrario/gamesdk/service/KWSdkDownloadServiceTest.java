/*
 * Robolectric test of KWSdkDownloadService's static accessors, backed by the plugin's GameUpdater
 * and DownloadManager. Getting the updater starts the service. A download from the local SdkServer
 * writes exactly the served bytes. Destroying a service instance cancels a download still running.
 * setUp prepares the plugin environment from the bundled asset; the server is stopped after each
 * test.
 */
package com.obrario.gamesdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.k9h5.game1297.Host;
import com.obrario.gamesdk.interf.GameDownloadCallback;
import com.obrario.gamesdk.interf.IGameUpdater;
import com.obrario.gamesdk.plugin.Utils;
import com.obrario.inner.FIleUtil;
import com.obrario.inner.PluginLodaer;
import com.obrario.kw9665sdk.download.DownloadManager;
import com.obrario.kw9665sdk.download.GameUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class KWSdkDownloadServiceTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Utils.initXutils(Host.app());
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).create().get();
        File apk = new File(a.getFilesDir(), "plugin.apk");
        FIleUtil.copyFile(a.getAssets().open("kw9665assets/sdklib.so"), apk);
        PluginLodaer.getInstance().preparePluginEnv(a, apk.getPath());
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each outcome appends its own word, so a test can wait until the buffer is non-empty and then
     * compare the whole text.
     */
    private static GameDownloadCallback record(StringBuilder sb) {
        return new GameDownloadCallback() {
            public void onStarted() {}
            public void onLoading(long total, long current, boolean downloading) {}
            public void onSuccess(File f) { sb.append("success"); }
            public void onError(Throwable ex, boolean cb) { sb.append("error ").append(ex); }
            @Override
            public void onCancelled(CancelledException e) { sb.append("cancelled"); }
        };
    }

    @Test
    public void pluginUpdaterDownloadsAndServiceDestroyStopsDownloads() throws Exception {
        // 4 << 20 is 4,194,304 bytes; the fixed seed 1 gives the same content on every run. The
        // second download must still be running when destroy is called for it to end as cancelled.
        byte[] bytes = new byte[4 << 20];
        new Random(1).nextBytes(bytes);
        server.setPlugin(2, 1, bytes);
        Host host = new Host(false);

        IGameUpdater updater = KWSdkDownloadService.getGameUpdater();
        // getGameUpdater is expected to start the service as a side effect, seen as the next
        // started service by class name.
        assertEquals(KWSdkDownloadService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(updater instanceof GameUpdater);
        assertSame(DownloadManager.getInstance(), KWSdkDownloadService.getDownloadManager());

        File out = new File(Host.app().getFilesDir(), "game.apk");
        StringBuilder first = new StringBuilder();
        updater.downloading(server.pluginUrl(), out.getPath(), record(first));
        // If the callback never fires within 20000, runUntil reports false and the assert fails.
        assertTrue(host.runUntil(() -> first.length() > 0, 20000));
        assertEquals("success", first.toString());
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));

        StringBuilder second = new StringBuilder();
        updater.downloading(server.pluginUrl(), new File(out.getParent(), "b.apk").getPath(), record(second));
        // A new service instance is created and destroyed. Its destroy reaches the shared
        // DownloadManager singleton, which cancels the download started just above.
        Robolectric.buildService(KWSdkDownloadService.class).create().destroy();
        assertTrue(host.runUntil(() -> second.length() > 0, 20000));
        assertEquals("cancelled", second.toString());
    }
}
