/*
 * Robolectric tests of the permission step the splash screen runs through StubOneActivity at
 * launch. The meta-data flag OBRARIO_SD_PERMISSION_MUST chooses required or optional storage.
 * answer() plays the system permission screen back to the stub, press() clicks buttons of the 温馨提示
 * dialog, and result() lets the stub finish and checks the splash exit rule. The cases are the
 * first-launch notice, retry after refusal, exiting, the settings detour and its return, and
 * optional storage, where refusals still lead on.
 */
package com.obrario.inner;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.StubOneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionImplTest {
    /**
     * The order the stub is expected to request: phone state first, then write and read storage.
     */
    private static final String[] ALL = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private SdkServer server;
    private Host host;
    private StubOneActivity stub;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void must(boolean on) {
        Bundle b = new Bundle();
        b.putBoolean("OBRARIO_SD_PERMISSION_MUST", on);
        // Replaces the app's whole meta-data bundle with one that holds only this flag.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).applicationInfo.metaData = b;
    }

    /** Launches the app; the splash screen starts the permission step. */
    private void launch() {
        // A second launch in one test builds a new Host without Host.reset, so state such as the
        // shown-once notice and earlier grants carries over.
        host = new Host(false);
        host.launch();
        host.run(100);
        stub = host.find(StubOneActivity.class);
    }

    /** The system's permission screen answers the last request, granting the given ones. */
    private PermissionsRequest answer(String... granted) {
        host.run(50);
        PermissionsRequest r = shadowOf(stub).getLastRequestedPermission();
        // Grants are applied before the loop reads back, so granted permissions give
        // PERMISSION_GRANTED (0) and the rest PERMISSION_DENIED (-1), as checkSelfPermission
        // reports them.
        shadowOf(Host.app()).grantPermissions(granted);
        int[] res = new int[r.requestedPermissions.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = stub.checkSelfPermission(r.requestedPermissions[i]);
        }
        // These extra names and result code -1 (RESULT_OK) follow what Android's permission screen
        // returns. The result answers the last outgoing intent, so the stub receives it as its
        // permission result.
        String x = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        shadowOf(stub).receiveResult(host.external.get(host.external.size() - 1), -1,
                new Intent().putExtra(x + "NAMES", r.requestedPermissions).putExtra(x + "RESULTS", res));
        return r;
    }

    private AlertDialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog with this exact title counts; null means no such dialog
            // is up.
            if (d.isShowing() && d instanceof AlertDialog && "温馨提示".equals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling lets work the click posted to the main looper run before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Result code of the permission step; splash exits on anything but 66. */
    private int result() {
        boolean exited = false;
        try {
            // An ExitCalled thrown while running counts as the app exiting, which must happen
            // exactly when the result code is not 66.
            host.run(300);
        } catch (Host.ExitCalled e) {
            exited = true;
        }
        assertTrue(stub.isFinishing());
        assertEquals(shadowOf(stub).getResultCode() != 66, exited);
        return shadowOf(stub).getResultCode();
    }

    @Test
    public void requiredStorageNoticeRetryAndExit() {
        must(true);
        launch();
        // With storage required, the notice comes before any permission request.
        assertNull(shadowOf(stub).getLastRequestedPermission());
        assertEquals("知道了", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        // The first request, code 111, is refused completely, so all three are asked again.
        // Granting only phone state the second time still refuses storage, which brings up the
        // Settings/Exit dialog.
        PermissionsRequest first = answer();
        assertEquals(111, first.requestCode);
        assertArrayEquals(ALL, first.requestedPermissions);
        PermissionsRequest second = answer(READ_PHONE_STATE);
        assertNotSame(first, second);
        assertArrayEquals(ALL, second.requestedPermissions);
        assertEquals("设置", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("退出", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Exit ends the step with -1, so result() also expects the exit.
        assertEquals(-1, result());

        // the notice is shown once; the next start asks at once
        launch();
        assertNull(dialog());
        // Phone state, granted during the first launch, is no longer requested.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(stub).getLastRequestedPermission().requestedPermissions);
        answer(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertEquals(66, result());
    }

    /**
     * Two full refusals reach the dialog, whose negative button opens this app's details settings.
     * The returned intent is the one to come back from.
     */
    private Intent toSettings() {
        answer();
        answer();
        press(DialogInterface.BUTTON_NEGATIVE);
        host.run(50);
        Intent i = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.k9h5.game1297", i.getDataString());
        return i;
    }

    @Test
    public void returnFromSettingsChecksStorage() {
        // Marks the first-run notice as already shown, so the launch goes straight to the
        // permission request.
        Host.app().getSharedPreferences("kw9665_sdk_sp", 0).edit().putBoolean("perJugdeFirst", true).commit();
        must(true);
        launch();
        // Coming back with storage still refused ends with -1 and the exit.
        host.returnFromExternal(stub, toSettings(), 0);
        assertEquals(-1, result());

        launch();
        Intent i = toSettings();
        // Granting only write storage while in settings is enough for the step to end with 66.
        shadowOf(Host.app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        host.returnFromExternal(stub, i, 0);
        assertEquals(66, result());
    }

    @Test
    public void optionalStorage() {
        must(false);
        launch();
        // With storage optional, a request is made right after launch.
        assertNotNull(shadowOf(stub).getLastRequestedPermission());
        answer();
        answer();
        // After two refusals the dialog offers only Close, and closing still ends with 66.
        assertEquals("关闭", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(66, result());

        // only the phone state refused twice: no dialog
        launch();
        answer();
        answer(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertNull(dialog());
        assertEquals(66, result());
    }
}
