package com.k9.abstractsdk.out;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.k9.abstractsdk.HFShow;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.XXView;
import com.k9.common.WebViewNoticeDlg;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.kw9665sdk.out.KWSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import sdkserver.SdkServer;

/** K9Sdk for a game of another type (typeOfSdk 1): the SDK server is asked before the plugin. */
@RunWith(RobolectricTestRunner.class)
public class K9SdkServerTypeTest {
    private final Host host = new Host(false);
    private final K9Sdk sdk = K9Sdk.getInstance();
    private SdkServer server;
    private Game g;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
        Map<String, String> c = Game.config();
        c.put("typeOfSdk", "1");
        c.put("id", "1297");
        c.put("channelId", "7");
        c.put("channelKey", "ck");
        g = Game.open(host);
        sdk.onCreate(g);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(String answer) {
        g.got.clear();
        assertTrue(host.runUntil(() -> g.last() != null, 10000));
        assertEquals(answer, g.last());
    }

    private void init() {
        sdk.init(g, g);
        waitFor("init");
    }

    private AlertDialog initDialog() {
        sdk.init(g, g);
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(Dialog d, String text) {
        Game.find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsDeviceOnceSignsBeginInfoAndNeedsId() throws Exception {
        init();
        assertSame(g, KWSdk.getInstance().getAct());
        host.runUntil(() -> SP.getString(g, "superk9DmsgSend") != null, 5000);
        assertTrue(server.lastParams(SdkServer.PATH_ACTIVATION).get("device_info").contains("androidid"));
        Map<String, String> b = new TreeMap<>(server.lastParams(SdkServer.PATH_BEGIN_INFO));
        assertEquals("1.0", b.remove("version"));
        assertNotNull(b.remove("imei"));
        String sign = b.remove("sign");
        assertEquals("1297", b.get("appID"));
        assertEquals("7", b.get("Uchannelid"));
        String joined = b.toString().replace(", ", "&");
        assertEquals(Game.md5(Game.md5(joined.substring(1, joined.length() - 1)) + "--ck"), sign);
        init();
        assertEquals(1, server.requestCount(SdkServer.PATH_ACTIVATION));
        assertEquals(2, server.requestCount(SdkServer.PATH_BEGIN_INFO));
        Game.config().remove("id");
        sdk.init(g, g);
        assertEquals("initFail 未在assets下配置kw9665_plugin_sdk.xml中的：id", g.last());
    }

    @Test
    public void updateLaterThenNoticeClosedGoesOn() {
        server.setBeginInfo(1, "http://up.example/g.apk", 1, "http://notice.example/n.html");
        AlertDialog d = initDialog();
        assertEquals("有新版本更新", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("http://up.example/g.apk", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertTrue(d.isShowing());
        assertEquals("下次再说", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog n = ShadowDialog.getLatestDialog();
        assertTrue(n instanceof WebViewNoticeDlg);
        assertTrue(Host.describe(n).contains("<网页 http://notice.example/n.html>"));
        assertTrue(g.got.isEmpty());
        click(n, "关   闭");
        assertEquals("init", g.last());
    }

    @Test
    public void forcedUpdateAndExitNoticeEndTheGame() throws Exception {
        server.setBeginInfo(2, "http://up.example/g.apk", 0, "");
        AlertDialog d = initDialog();
        try {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("退出游戏 should end the game");
        } catch (Host.ExitCalled expected) {
        }
        assertTrue(g.isFinishing());
        server.setBeginInfo(0, "", 2, "http://notice.example/n.html");
        g = Game.open(host);
        sdk.onCreate(g);
        sdk.init(g, g);
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebViewNoticeDlg, 10000);
        try {
            click(ShadowDialog.getLatestDialog(), "退出游戏");
            fail("退出游戏 should end the game");
        } catch (Host.ExitCalled expected) {
        }
        assertTrue(g.isFinishing());
        assertTrue(g.got.isEmpty());
    }

    @Test
    public void loginIsCheckedByTheServerAndSaved() {
        init();
        sdk.login(g, g);
        assertTrue(host.runUntil(() -> host.top() instanceof ProxyAct, 5000));
        KWSdk.getInstance().loginFromScreen(host.top());
        waitFor("login");
        Map<String, String> p = server.lastParams(SdkServer.PATH_LOGIN);
        String uid = p.get("channelUserID");
        assertEquals("kw" + uid, p.get("channelUserName"));
        assertTrue(p.get("extension").startsWith("username=kw" + uid + "|userid=" + uid + "|sessionid="));
        K9LoginResult r = g.login;
        assertEquals("kw" + uid, r.getUserName());
        assertEquals("open_" + uid, r.getUserId());
        assertArrayEquals(new String[]{"k9_" + uid, "kw" + uid, r.getSessionid(), "open_" + uid}, SP.getLoginInfo(g));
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

    private HFShow webPay() {
        sdk.pay(g, params(), g);
        assertTrue(host.runUntil(() -> host.top() instanceof HFShow, 10000));
        return (HFShow) host.top();
    }

    @Test
    public void payGoesTheWayTheServerSays() {
        init();
        SP.saveLoginInfo(g, new String[]{"k9_1", "kw1", "t", "open_1"});
        KWSdk.setPayResultForTest(KWSdk.PAY_SUCCESS);
        sdk.pay(g, params(), g);
        waitFor("paid");
        assertEquals(server.lastOrderId(), KWSdk.getInstance().getLastPayParams().getGameOrderId());
        Map<String, String> s = server.lastParams(SdkServer.PATH_SELECT_PAYMENT);
        assertEquals("600|k9_1|open_1|kw1|cp1", String.join("|", s.get("money"), s.get("userID"), s.get("openid"), s.get("username"), s.get("cpOrderID")));

        server.setPayMode(2);
        Activity h = webPay();
        WebView w = (WebView) Game.find(h.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals("http://pay.api.example/payment/Index/pay_page.html?orderID=" + server.lastOrderId(), shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageStarted(w, "http://pay.api.example/payment/Index/completepayment.html", null);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("paid", g.last());
        assertTrue(h.isFinishing());
        h = webPay();
        Game.find(h.getWindow().getDecorView(), v -> v instanceof XXView).performClick();
        assertEquals("payCancel", g.last());
        assertTrue(h.isFinishing());
        g.got.clear();
        webPay().onBackPressed();
        assertEquals("payCancel", g.last());

        server.stop();
        sdk.pay(g, params(), g);
        waitFor("payFail 验证支付失败！");
    }

    @Test
    public void roleDataGoesToTheServerThenThePlugin() {
        init();
        SP.saveLoginInfo(g, new String[]{"k9_1", "kw1", "t", "open_1"});
        K9RoleParams r = new K9RoleParams();
        r.setRoleId("r9");
        r.setRoleName("侠客");
        sdk.collectData(g, r, false);
        assertTrue(host.runUntil(() -> KWSdk.getInstance().getLastRole() == r, 10000));
        Map<String, String> p = server.lastParams(SdkServer.PATH_ROLE_INFO);
        assertEquals("r9|2|侠客|k9_1|open_1", String.join("|", p.get("roleID"), p.get("type"), p.get("roleName"), p.get("userID"), p.get("openid")));
    }
}
