/*
 * Robolectric tests of the APK install flow that ApkInstaller8.checkIsAndroidO starts from a game
 * activity, which opens a StubOneActivity. When the package manager allows unknown-source
 * installs, the tests expect an install intent with a content URI straight away. When it refuses,
 * they expect permission request 6066, then the unknown-sources settings screen. setUp writes a
 * small game.apk. Each round drives the looper with host.run and reads outgoing intents from
 * host.external, which install() clears first.
 */
package com.obrario.gamesdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.k9h5.game1297.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {
    private Host host;
    private File apk;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Utils.initXutils(Host.app());
        host = new Host(false);
        apk = new File(Host.app().getFilesDir(), "game.apk");
        // The bytes are arbitrary; only the file's path is checked, through the provider URI that
        // must end in files/game.apk.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
    }

    /** A game activity asks to install the apk; returns the install stub it opened. */
    private StubOneActivity install(boolean allowed) {
        // The shadow's canRequestPackageInstalls flag picks the branch: true expects the installer
        // at once, false the permission request.
        shadowOf(Host.app().getPackageManager()).setCanRequestPackageInstalls(allowed);
        // Clearing here means installer() and external.get(1) see only this round's intents; in
        // the refused loop, index 1 is then the settings intent.
        host.external.clear();
        Activity game = host.start(new Intent(Host.app(), Activity.class));
        ApkInstaller8.checkIsAndroidO(game, apk.getPath());
        host.run(50);
        return host.find(StubOneActivity.class);
    }

    /** The installer intent started, checked; null when none was. */
    private Intent installer() throws Exception {
        for (Intent i : host.external) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                // FileProvider caches its roots per authority (an earlier test's files dir maps to root/...)
                assertTrue(i.getDataString(), i.getDataString().startsWith("content://com.k9h5.game1297.android7.fileprovider/")
                        && i.getDataString().endsWith("files/game.apk"));
                assertEquals("application/vnd.android.package-archive", i.getType());
                // The three flags are checked by masking, so any other flags on the intent don't
                // fail the test.
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_NEW_TASK;
                assertEquals(flags, i.getFlags() & flags);
                return i;
            }
        }
        return null;
    }

    @Test
    public void allowedInstallOpensInstallerWithProviderUri() throws Exception {
        StubOneActivity stub = install(true);
        assertNotNull(stub);
        assertNotNull(installer());
        // The stub is expected to finish once the installer has been opened and the host has run a
        // while longer.
        host.run(200);
        assertTrue(stub.isDestroyed());
    }

    @Test
    public void refusedAsksPermissionThenUnknownSourcesSettings() throws Exception {
        StubOneActivity stub = install(false);
        assertEquals(6066, shadowOf(stub).getLastRequestedPermission().requestCode);
        stub.onRequestPermissionsResult(6066, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.run(200);
        assertNotNull("granted installs", installer());
        assertTrue(stub.isDestroyed());

        // back from settings (cancelled) installs only when allowed there; RESULT_OK installs
        for (int i = 0; i < 3; i++) {
            stub = install(false);
            stub.onRequestPermissionsResult(6066, new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
            host.run(50);
            Intent settings = host.external.get(1);
            assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
            assertEquals(Uri.parse("package:com.k9h5.game1297"), settings.getData());
            // The flag is set after the settings intent went out, as a user would toggle it on
            // that screen before coming back.
            shadowOf(Host.app().getPackageManager()).setCanRequestPackageInstalls(i == 1);
            host.returnFromExternal(stub, settings, i == 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            host.run(200);
            assertEquals(i > 0, installer() != null);
            assertTrue(stub.isDestroyed());
        }
    }
}
