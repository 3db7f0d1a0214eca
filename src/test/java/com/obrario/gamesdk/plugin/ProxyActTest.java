/*
 * Robolectric tests of ProxyAct and ProxyLightAct showing fragments from the plugin APK. setUp
 * copies the bundled sdklib.so asset to plugin.apk, then prepares and loads it through
 * PluginLodaer. Each test starts a proxy activity with a fragment type in KEY_FGMT_TYPE. They
 * check that the fragment, class loader and layout come from the plugin, and that a second
 * activity of a type already shown finishes itself. They also check that KWSdk keeps the right
 * current activity, and that results, permission answers, focus changes and back presses reach the
 * fragment.
 */
package com.obrario.gamesdk.plugin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.k9h5.game1297.Host;
import com.obrario.inner.FIleUtil;
import com.obrario.inner.PluginLodaer;
import com.obrario.kw9665sdk.fgmt.AccountFgmt;
import com.obrario.kw9665sdk.fgmt.LoginFgmt;
import com.obrario.kw9665sdk.out.KWSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        File apk = new File(a.getFilesDir(), "plugin.apk");
        // preparePluginEnv takes a file path, so the asset is first copied to a real file in the
        // files dir.
        FIleUtil.copyFile(a.getAssets().open("kw9665assets/sdklib.so"), apk);
        PluginLodaer.getInstance().preparePluginEnv(a, apk.getPath());
        PluginLodaer.getInstance().loadSdkImpl();
        host = new Host(false);
    }

    private ProxyAct open(Class<? extends ProxyAct> cls, int type) {
        return (ProxyAct) host.start(new Intent(Host.app(), cls).putExtra(ProxyAct.KEY_FGMT_TYPE, type));
    }

    private static KWSdkFragment fgmt(ProxyAct act) {
        // 96659665 is the container id the proxy activity is expected to hold the plugin fragment
        // in.
        return (KWSdkFragment) act.getSupportFragmentManager().findFragmentById(96659665);
    }

    /**
     * Reads the private currentSdkAct field of the KWSdk singleton by reflection, so tests can see
     * which activity is registered.
     */
    private static Object registered() throws Exception {
        java.lang.reflect.Field f = KWSdk.class.getDeclaredField("currentSdkAct");
        f.setAccessible(true);
        return f.get(KWSdk.getInstance());
    }

    private static int pluginId(Activity act, String name) {
        // The lookup uses the plugin's package name rather than the host's, so a found view proves
        // the layout came from plugin resources.
        return act.getResources().getIdentifier(name, "id", "com.obrario.kw9665sdk");
    }

    @Test
    public void showsPluginFragmentAndHandsItResultsPermissionsFocusAndBack() throws Exception {
        ProxyAct login = open(ProxyAct.class, 1);
        assertTrue(fgmt(login) instanceof LoginFgmt);
        // The activity must return the very class loader instance PluginLodaer holds.
        assertSame(PluginLodaer.getInstance().getmClassLoader(), login.getClassLoader());
        assertNotNull("plugin layout shown", login.findViewById(pluginId(login, "kw_login_btn")));

        // Repeated so that a duplicate is shown to close on every attempt, not only the first.
        for (int i = 0; i < 2; i++) {
            assertTrue("same type again closes the new one, every time", open(ProxyAct.class, 1).isFinishing());
            host.run(50);
        }
        assertFalse(login.isFinishing());
        assertSame("a closed repeat leaves the shown screen registered", login, registered());

        // The values are arbitrary; LoginFgmt is expected to log each call under its own tag, and
        // the check below reads those log lines.
        login.onActivityResult(5, 7, null);
        login.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        login.onWindowFocusChanged(false);
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoginFgmt")) got.add(item.msg);
        assertTrue(got.toString(), got.containsAll(List.of("onActivityResult 5 7",
                "onRequestPermissionsResult 3", "onWindowFocusChanged false")));
        login.onBackPressed();
        assertTrue("LoginFgmt's back closes the screen", login.isFinishing());
    }

    @Test
    public void fragmentStartActivitySwitchesToAnotherType() throws Exception {
        ProxyAct light = open(ProxyLightAct.class, 1);
        assertTrue(fgmt(light) instanceof LoginFgmt);
        // Asking the fragment for type 2 should end the light screen and put an AccountFgmt screen
        // on top.
        fgmt(light).startActivity(2);
        host.run(50);
        assertTrue(light.isDestroyed());
        ProxyAct account = (ProxyAct) host.top();
        assertTrue(fgmt(account) instanceof AccountFgmt);
        assertNotNull(account.findViewById(pluginId(account, "kw_switch_btn")));
        assertSame("the old screen's end leaves the new one registered", account, registered());
        // Type 2 is now shown, so opening it again finishes at once.
        assertTrue(open(ProxyAct.class, 2).isFinishing());
    }
}
