/*
 * Robolectric tests that drive K9Sdk with the assets config as shipped, through the plugin path.
 * Each test resets Host and opens a fresh Game. It then checks what reaches the game's callbacks,
 * toasts, dialogs and the KWSdk singleton.
 */
package com.k9.abstractsdk.out;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Button;

import com.k9.abstractsdk.util.SP;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.SplashUI;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.inner.PluginLodaer;
import com.obrario.kw9665sdk.out.KWSdk;
import com.ut.device.UTDevice;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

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

    /**
     * Common first step: init succeeds only after onCreate, and the last recorded callback must
     * then be init.
     */
    private void initOk() {
        sdk.onCreate(g);
        sdk.init(g, g);
        assertEquals("init", g.last());
    }

    @Test
    public void applicationReadsConfigReportsCrashesAndRelaunches() {
        assertEquals("1.0", sdk.getDataName("versionName"));
        assertEquals("反射获取bugly异常", org.robolectric.shadows.ShadowLog.getLogsForTag("kwsdk_error").get(0).msg);
        Host.app().onConfigurationChanged(new Configuration());
        java.util.List<String> thrid = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) thrid.add(item.msg);
        assertEquals("the applicationName listener", java.util.List.of("thridapp--onCreate", "thridapp--onConfigurationChanged"), thrid);
        assertNull(PluginLodaer.getInstance().getmClassLoader());
        Host.app().onCreate();
        assertNotNull(PluginLodaer.getInstance().getmClassLoader());
        // Calling the default handler directly simulates a crash without throwing into the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("test crash"));
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashUI.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Checks the label of a button on the newest alert, clicks it, then drains the main looper so
     * posted callbacks have run before the next assertion.
     */
    private void press(int which, String text) {
        Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        assertEquals(text, b.getText().toString());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initNeedsOnCreateElseOnlyTheTestExitDialogIsLeft() {
        // Without onCreate, init fails and names the missing call. Login only shows a toast, and
        // pay fails through its callback.
        sdk.init(g, g);
        assertEquals("initFail 请先执行：K9Sdk.getInstance().onCreate();", g.last());
        sdk.login(g, g);
        assertEquals("sdk尚未初始化", ShadowToast.getTextOfLatestToast());
        sdk.pay(g, new K9PayParams(), g);
        assertEquals("payFail sdk尚未初始化", g.last());
        sdk.showExitGameDlg(g, g);
        assertEquals("大侠确定要退出游戏嘛！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Before init the positive button is 取消 and the negative is 确定; after init the negative
        // button is 取消.
        press(BUTTON_POSITIVE, "取消");
        assertEquals("cancelExit", g.last());
        sdk.showExitGameDlg(g, g);
        // Confirming exit throws Host.ExitCalled, which is caught so destroyRes and finishing can
        // be checked.
        try {
            press(BUTTON_NEGATIVE, "确定");
            fail("确定 should end the game");
        } catch (Host.ExitCalled expected) {
        }
        assertEquals("destroyRes", g.last());
        assertTrue(g.isFinishing());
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
            // runUntil waits up to 20000 ms for the init callback; then the game id must be 1297.
            sdk.noSplashActInit(g, g);
            assertTrue(host.runUntil(() -> g.got.contains("init"), 20000));
            assertEquals("1297", KWSdk.getInstance().getGameId());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void loginGoesStraightThroughWithTheUserAsOther() {
        initOk();
        sdk.login(g, g);
        // Login opens ProxyAct, and loginFromScreen completes it from that screen.
        assertTrue(host.runUntil(() -> host.top() instanceof ProxyAct, 5000));
        KWSdk.getInstance().loginFromScreen(host.top());
        var r = g.login;
        // Here other joins the three user values, e.g. username=a|userid=1|sessionid=s.
        assertEquals("username=" + r.getUserName() + "|userid=" + r.getUserId() + "|sessionid=" + r.getSessionid(), r.getOther());
    }

    @Test
    public void payChecksParametersThenPluginPaysAndGetsRoleData() {
        initOk();
        var p = new K9PayParams();
        // Checks run in order, and each failure names the first missing item: null params, then
        // product name, price and buy count.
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
        // With valid params the plugin still fails until setPayResultForTest switches its result
        // to success.
        assertEquals("payFail " + KWSdk.PAY_FAIL_MSG, g.last());
        KWSdk.setPayResultForTest(KWSdk.PAY_SUCCESS);
        sdk.pay(g, p, g);
        assertEquals("paid", g.last());
        // The same params object reaches KWSdk, as does the role object from collectData, with the
        // create flag true.
        assertSame(p, KWSdk.getInstance().getLastPayParams());
        var role = new K9RoleParams();
        sdk.collectData(g, role, true);
        assertSame(role, KWSdk.getInstance().getLastRole());
        assertTrue(KWSdk.getInstance().getLastRoleIsCreate());
    }

    @Test
    public void exitDestroyLifecycleAndDeviceIdReachThePlugin() throws Exception {
        initOk();
        sdk.showExitGameDlg(g, g);
        press(BUTTON_NEGATIVE, "取消");
        assertEquals("cancelExit", g.last());
        // Cleared so the KWSdk tag holds only the forwarded calls, which must appear in call
        // order.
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
                Game.logs("KWSdk"));
        // The device id is the UTDevice id and is cached under superDevice. With the cache emptied
        // and ikwSdk set to null, no_device_info is returned.
        String id = sdk.getDeviceInfo();
        assertEquals(UTDevice.getUtdid(g), id);
        assertEquals(id, SP.getString(g, "superDevice"));
        SP.put(g, "superDevice", "");
        Host.set(K9Sdk.class, sdk, "ikwSdk", null);
        assertEquals("no_device_info", sdk.getDeviceInfo());
    }
}
