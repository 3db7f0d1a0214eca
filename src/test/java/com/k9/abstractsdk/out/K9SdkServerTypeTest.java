/*
 * Robolectric tests for K9Sdk set to typeOfSdk 1, where init, login, pay and role reports go to a
 * local SdkServer as well as the plugin. setUp starts the server, edits the live config map, opens
 * the game, calls onCreate and saves login info. Each test therefore starts ready to init and
 * already logged in. The helpers wait on the host until a callback or dialog shows up, with
 * timeouts of 5 to 10 s.
 */
package com.k9.abstractsdk.out;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServer.*;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.k9.abstractsdk.HFShow;
import com.k9.abstractsdk.HFShowOld;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.XXView;
import com.k9.common.WebViewNoticeDlg;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.kw9665sdk.out.KWSdk;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import sdkserver.SdkServer;

/** K9Sdk for a game of another type (typeOfSdk 1): the SDK server is asked before the plugin; web pay pages. */
@RunWith(RobolectricTestRunner.class)
public class K9SdkServerTypeTest {
    private final Host host = new Host(false);
    private final K9Sdk sdk = K9Sdk.getInstance();
    private static final String UP = "http://up.example/g.apk", NOTICE = "http://notice.example/n.html";
    private SdkServer server;
    private Game g;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
        // Game.config returns the singleton's live map, so these puts change what the SDK reads.
        var c = Game.config();
        c.put("typeOfSdk", "1");
        c.put("id", "1297");
        c.put("channelId", "7");
        c.put("channelKey", "ck");
        g = Game.open(host);
        sdk.onCreate(g);
        // The saved values are, in order, user id, user name, session and open id. For example,
        // pay later sends k9_1 as userID, kw1 as username and open_1 as openid.
        SP.saveLoginInfo(g, new String[]{"k9_1", "kw1", "t", "open_1"});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears recorded events first, so only a callback recorded after this point counts. The
     * result of runUntil is ignored; a timeout shows up as a failed equality check.
     */
    private void waitFor(String answer) {
        g.got.clear();
        host.runUntil(() -> g.last() != null, 10000);
        assertEquals(answer, g.last());
    }

    private void init() {
        sdk.init(g, g);
        waitFor("init");
    }

    /**
     * Compares getClass exactly, so a dialog of a subclass does not match.
     */
    private Dialog initDialog(Class<?> cls) {
        sdk.init(g, g);
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == cls, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the first TextView in the dialog with exactly this text. If the label is not found,
     * performClick runs on null and throws.
     */
    private void press(Dialog d, String text) {
        Game.find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsDeviceOnceAsksBeginInfoAndNeedsId() throws Exception {
        init();
        assertSame(g, KWSdk.getInstance().getAct());
        // Waits until the device-report flag is saved before reading the activation request.
        host.runUntil(() -> SP.getString(g, "superk9DmsgSend") != null, 5000);
        assertTrue(server.lastParams(PATH_ACTIVATION).get("device_info").contains("androidid"));
        var b = server.lastParams(PATH_BEGIN_INFO);
        assertEquals("1.0|1297|7", b.get("version") + "|" + b.get("appID") + "|" + b.get("Uchannelid"));
        assertNotNull(b.get("sign"));
        // A second init sends begin info again but not activation, hence counts of 1 and 2.
        init();
        assertEquals(1, server.requestCount(PATH_ACTIVATION));
        assertEquals(2, server.requestCount(PATH_BEGIN_INFO));
        // With id removed from the live config, init fails at once and names the missing key.
        Game.config().remove("id");
        sdk.init(g, g);
        assertEquals("initFail 未在assets下配置kw9665_plugin_sdk.xml中的：id", g.last());
    }

    @Test
    public void updateLaterThenNoticeClosedGoesOn() {
        // Update type 1 is optional, and a notice follows. Init is reported only after the notice
        // closes.
        server.setBeginInfo(1, UP, 1, NOTICE);
        AlertDialog d = (AlertDialog) initDialog(AlertDialog.class);
        assertEquals("有新版本更新", shadowOf(d).getMessage());
        // 立即升级 opens the update address but leaves the dialog showing, so the player can still
        // choose later.
        press(d, "立即升级");
        assertEquals(UP, shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertTrue(d.isShowing());
        press(d, "下次再说");
        Dialog n = ShadowDialog.getLatestDialog();
        assertTrue(n instanceof WebViewNoticeDlg);
        assertTrue(Host.describe(n).contains("<网页 " + NOTICE + ">"));
        assertTrue(g.got.isEmpty());
        press(n, "关   闭");
        assertEquals("init", g.last());
    }

    private void exitBy(Dialog d) {
        try {
            press(d, "退出游戏");
            fail("退出游戏 should end the game");
        } catch (Host.ExitCalled expected) {
        }
        assertTrue(g.isFinishing());
    }

    @Test
    public void forcedUpdateAndExitNoticeEndTheGame() throws Exception {
        // Update type 2 and notice type 2 each end the game. A fresh game is opened for the second
        // case, and neither case reaches init.
        server.setBeginInfo(2, UP, 0, "");
        exitBy(initDialog(AlertDialog.class));
        server.setBeginInfo(0, "", 2, NOTICE);
        g = Game.open(host);
        sdk.onCreate(g);
        exitBy(initDialog(WebViewNoticeDlg.class));
        assertTrue(g.got.isEmpty());
    }

    @Test
    public void loginIsCheckedByTheServerAndSaved() {
        init();
        sdk.login(g, g);
        assertTrue(host.runUntil(() -> host.top() instanceof ProxyAct, 5000));
        KWSdk.getInstance().loginFromScreen(host.top());
        waitFor("login");
        // The server gets the plugin's user id, with channelUserName set to kw plus that id. The
        // saved login info is replaced by the values returned.
        var p = server.lastParams(PATH_LOGIN);
        String uid = p.get("channelUserID");
        assertEquals("kw" + uid, p.get("channelUserName"));
        assertTrue(p.get("extension").startsWith("username=kw" + uid + "|userid=" + uid + "|sessionid="));
        var r = g.login;
        assertEquals("kw" + uid + "|open_" + uid, r.getUserName() + "|" + r.getUserId());
        assertArrayEquals(new String[]{"k9_" + uid, "kw" + uid, r.getSessionid(), "open_" + uid}, SP.getLoginInfo(g));
        // A result without a user name is turned into a login failure instead of being passed on.
        KWSdk.getInstance().getLoginCallback().onLoginSuccess(new K9LoginResult(null, "5", "s", null));
        waitFor("loginFail 登录认证失败：缺少用户信息");
    }

    private K9PayParams params() {
        K9PayParams p = new K9PayParams();
        p.setProductName("钻石");
        p.setPrice(600);
        p.setBuyNum(1);
        p.setGameOrderId("cp1");
        return p;
    }

    private Activity webPay() {
        sdk.pay(g, params(), g);
        assertTrue(host.runUntil(() -> host.top() instanceof HFShow, 10000));
        return host.top();
    }

    @Test
    public void payGoesTheWayTheServerSays() {
        init();
        KWSdk.setPayResultForTest(KWSdk.PAY_SUCCESS);
        sdk.pay(g, params(), g);
        waitFor("paid");
        // The params the plugin last got carry the server's order id in place of the game's.
        assertEquals(server.lastOrderId(), KWSdk.getInstance().getLastPayParams().getGameOrderId());
        var s = server.lastParams(PATH_SELECT_PAYMENT);
        assertEquals("600|k9_1|open_1|kw1|cp1", String.join("|", s.get("money"), s.get("userID"), s.get("openid"), s.get("username"), s.get("cpOrderID")));

        // Pay mode 2 opens HFShow on the pay page for the order. A page start at the complete path
        // shows a toast, reports paid and finishes the page.
        server.setPayMode(2);
        Activity h = webPay();
        WebView w = web(h);
        assertEquals("http://pay.api.example" + PATH_PAY_PAGE + "?orderID=" + server.lastOrderId(), shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageStarted(w, "http://pay.api.example" + PATH_COMPLETE, null);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("paid", g.last());
        assertTrue(h.isFinishing());
        h = webPay();
        // Both the XXView close and back report payCancel.
        Game.find(h.getWindow().getDecorView(), v -> v instanceof XXView).performClick();
        assertEquals("payCancel", g.last());
        g.got.clear();
        webPay().onBackPressed();
        assertEquals("payCancel", g.last());

        // With the server stopped, verification fails and pay reports 验证支付失败！.
        server.stop();
        sdk.pay(g, params(), g);
        waitFor("payFail 验证支付失败！");
    }

    private static WebView web(Activity h) {
        return (WebView) Game.find(h.getWindow().getDecorView(), v -> v instanceof WebView);
    }

    @Test
    public void oldPayPageUrlIsSigned() throws Exception {
        var p = params();
        p.setRoleId("r9");
        Activity h = host.start(new Intent(g, HFShowOld.class).putExtra("payParams", p));
        // Doubled ampersands are collapsed, and time is taken from the URL so the expected sign
        // can be rebuilt. The sign is the MD5 of six fields in key order plus time, then || and a
        // fixed suffix.
        String url = shadowOf(web(h)).getLastLoadedUrl().replace("&&", "&");
        String t = url.replaceAll(".*&time=(\\d+)&.*", "$1");
        String sign = Game.md5("Uchannelid=7&appId=1297&money=600&openid=open_1&userID=k9_1&time=" + t + "||SIGN_KEY_PLACEHOLDER");
        assertEquals("http://pay.api.example" + PATH_PAY_H5 + "?Uchannelid=7&appId=1297&cpOrderID=cp1&device=" + sdk.getDeviceInfo()
                + "&money=600&openid=open_1&productName=钻石&roleID=r9&time=" + t + "&userID=k9_1&username=kw1&sign=" + sign, url);
    }

    @Test
    public void roleDataGoesToTheServerThenThePlugin() {
        init();
        var r = new K9RoleParams();
        r.setRoleId("r9");
        r.setRoleName("侠客");
        // A report with the create flag false goes to the server with type 2, then the same object
        // reaches the plugin.
        sdk.collectData(g, r, false);
        assertTrue(host.runUntil(() -> KWSdk.getInstance().getLastRole() == r, 10000));
        var p = server.lastParams(PATH_ROLE_INFO);
        assertEquals("r9|2|侠客|k9_1|open_1", String.join("|", p.get("roleID"), p.get("type"), p.get("roleName"), p.get("userID"), p.get("openid")));
    }
}
