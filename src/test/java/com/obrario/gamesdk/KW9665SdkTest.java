/*
 * Tests the SDK's entry points for a game that has no splash activity of its own. Each test starts
 * the local SDK server and a GameAct through Host; record() supplies an init callback that appends
 * ok or fail to calls, so a test can check how often init ended and how. One test follows
 * initNoSplashAct through its splash overlay, the permission stub, plugin init and the overlay's
 * removal; the other feeds onActivityResult two results that must not continue init.
 */
package com.obrario.gamesdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.k9.abstractsdk.out.K9InitCallback;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.StubOneActivity;
import com.obrario.kw9665sdk.out.KWSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class KW9665SdkTest {
    /** A game's activity without a splash screen: forwards its results to the SDK. */
    public static class GameAct extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forward, results meant for the SDK would never reach it.
            KW9665Sdk.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private SdkServer server;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.grantManifestPermissions();
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private K9InitCallback record() {
        return new K9InitCallback() {
            public void onInitSuccess() { calls.append("ok;"); }
            public void onInitFail(String e) { calls.append("fail ").append(e).append(';'); }
        };
    }

    @Test
    public void initNoSplashActShowsSplashAsksPermissionsAndInitsThePlugin() {
        Host host = new Host(false);
        Activity game = host.start(new Intent(Host.app(), GameAct.class));
        KW9665Sdk.initNoSplashAct(game, record());
        View splash = null;
        // The splash is added straight to the window manager, not to the layout, so it's found
        // among the manager's views as the last RelativeLayout.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof RelativeLayout) splash = v;
        }
        host.run(50);
        assertTrue("splash overlay", splash.isAttachedToWindow());
        // Init first opens the permission stub activity.
        assertTrue(host.top() instanceof StubOneActivity);
        // Allows up to 20 s of app time for exactly one callback, and it must be ok.
        assertTrue(host.runUntil(() -> calls.length() > 0, 20000));
        assertEquals("ok;", calls.toString());
        assertSame(game, KWSdk.getInstance().getAct());
        assertEquals("1297", KWSdk.getInstance().getGameId());
        // The version check hits the server once.
        assertEquals(1, server.requestCount(SdkServer.PATH_VERSION));
        // 2100 ms gives a margin beyond the 2 s the overlay stays.
        host.run(2100);
        assertFalse("splash removed after 2 s", splash.isAttachedToWindow());
    }

    @Test
    public void onlyRequest11WithResult66ContinuesInit() throws Exception {
        Host host = new Host(false);
        Activity game = host.start(new Intent(Host.app(), GameAct.class));
        // Sets the callback directly, as init would, so any continued init would show up in calls.
        Host.set(KW9665Sdk.class, null, "initCallback", record());
        KW9665Sdk.onActivityResult(game, 11, -1, null);
        KW9665Sdk.onActivityResult(game, 12, 66, null);
        // 3 s of app time for either result to trigger anything; nothing must, neither dialog nor
        // callback.
        host.run(3000);
        assertNull("no plugin set-up (its loading dialog)", ShadowDialog.getLatestDialog());
        assertEquals("", calls.toString());
    }
}
