package com.k9.abstractsdk.out;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.k9.abstractsdk.util.SP;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.SplashUI;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.inner.PluginLodaer;
import com.obrario.kw9665sdk.out.KWSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.ut.device.UTDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.stream.Collectors;

import sdkserver.SdkServer;

/** K9Sdk with the shipped config, typeOfSdk 9665: InnerSdkImpl → KW9665Sdk → the plugin. */
@RunWith(RobolectricTestRunner.class)
public class K9Sdk9665Test {
    private final Host host = new Host(false);
    private final K9Sdk sdk = K9Sdk.getInstance();
    private Game g;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        g = Game.open(host);
    }

    private void initOk() {
        sdk.onCreate(g);
        sdk.init(g, g);
        assertEquals("init", g.last());
    }

    @Test
    public void applicationReadsConfigReportsCrashesAndRelaunches() {
        assertTrue(sdk.is9665Sdk());
        assertEquals("1.0", sdk.getDataName("versionName"));
        assertSame(Host.app(), CrashReport.app);
        assertNull(PluginLodaer.getInstance().getmClassLoader());
        Host.app().onCreate();
        assertNotNull(PluginLodaer.getInstance().getmClassLoader());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashUI.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void initNeedsOnCreateThenReachesThePlugin() {
        sdk.init(g, g);
        assertEquals("initFail 请先执行：K9Sdk.getInstance().onCreate();", g.last());
        Host.reset();
        initOk();
        assertSame(g, KWSdk.getInstance().getAct());
    }

    @Test
    public void noSplashInitRunsPermissionStepAndPluginSetUp() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Host.grantManifestPermissions();
            sdk.onCreate(g);
            sdk.noSplashActInit(g, g);
            assertTrue(host.runUntil(() -> g.got.contains("init"), 20000));
            assertEquals("1297", KWSdk.getInstance().getGameId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginGoesStraightThroughWithTheUserAsOther() {
        initOk();
        sdk.login(g, g);
        assertTrue(host.runUntil(() -> host.top() instanceof ProxyAct, 5000));
        KWSdk.getInstance().loginFromScreen(host.top());
        K9LoginResult r = g.login;
        assertTrue(r.getUserName().startsWith("kw"));
        assertEquals("username=" + r.getUserName() + "|userid=" + r.getUserId() + "|sessionid=" + r.getSessionid(), r.getOther());
    }

    @Test
    public void payChecksParametersThenPluginPaysAndGetsRoleData() {
        initOk();
        K9PayParams p = new K9PayParams();
        sdk.pay(g, null, g);
        assertTrue(g.last().contains("null"));
        sdk.pay(g, p, g);
        assertTrue(g.last().contains("商品名称"));
        p.setProductName("钻石");
        sdk.pay(g, p, g);
        assertTrue(g.last().contains("价格"));
        p.setPrice(600);
        sdk.pay(g, p, g);
        assertTrue(g.last().contains("数量"));
        p.setBuyNum(1);
        sdk.pay(g, p, g);
        assertEquals("payFail " + KWSdk.PAY_FAIL_MSG, g.last());
        KWSdk.setPayResultForTest(KWSdk.PAY_SUCCESS);
        sdk.pay(g, p, g);
        assertEquals("paid", g.last());
        assertSame(p, KWSdk.getInstance().getLastPayParams());
        K9RoleParams role = new K9RoleParams();
        sdk.collectData(g, role, true);
        assertSame(role, KWSdk.getInstance().getLastRole());
        assertTrue(KWSdk.getInstance().getLastRoleIsCreate());
    }

    @Test
    public void exitDestroyLifecycleAndDeviceIdReachThePlugin() throws Exception {
        initOk();
        sdk.showExitGameDlg(g, g);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelExit", g.last());
        ShadowLog.clear();
        sdk.sdkDestroy();
        sdk.loginOut();
        sdk.onCreate(g);
        sdk.onStart(g);
        sdk.onRestart(g);
        sdk.onResume(g);
        sdk.onPause(g);
        sdk.onStop(g);
        sdk.onDestroy(g);
        sdk.onNewIntent(g, new Intent());
        sdk.onActivityResult(g, 1, 2, null);
        sdk.onRequestPermissionsResult(g, 3, new String[0], new int[0]);
        sdk.onConfigurationChanged(g, new Configuration());
        assertEquals("[sdkDestroy, loginOut, onCreate, onStart, onRestart, onResume, onPause, onStop, onDestroy, onNewIntent,"
                + " onActivityResult, onRequestPermissionsResult, onConfigurationChanged]",
                ShadowLog.getLogsForTag("KWSdk").stream().map(l -> l.msg).collect(Collectors.toList()).toString());
        String id = sdk.getDeviceInfo();
        assertEquals(UTDevice.getUtdid(g), id);
        assertEquals(id, SP.getString(g, "superDevice"));
        SP.put(g, "superDevice", "");
        Host.set(K9Sdk.class, sdk, "ikwSdk", null);
        assertEquals("no_device_info", sdk.getDeviceInfo());
    }
}
