/*
 * Drives the H5 game activity end to end. setUp starts the local SDK server, launches the app
 * through Host and waits for the plugin's ProxyAct login screen to be on top, with the game
 * activity under it. login() presses the login button and picks up the new web view, whose loaded
 * URL is what KWSdk reports as the login result. page() then calls the page's JavaScript bridge by
 * reflection, as a web page would. The tests cover the loading dialog and splash timing, the exit
 * dialog, switching accounts, payment price conversion and the role-data hand-off.
 */
package com.k9.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.k9h5.game1297.Host;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.kw9665sdk.out.KWSdk;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class K9h5GameActivityTest {
    private SdkServer server;
    /**
     * Built with false, so Host prints nothing.
     */
    private Host host = new Host(false);
    private K9h5GameActivity game;
    private ViewGroup screen;
    private X5WebView x5;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = SdkServer.start();
        Host.grantManifestPermissions();
        host.launch();
        // Allows up to 15 s of app time for the plugin to set itself up and show its screen.
        assertTrue(host.runUntil(() -> host.top() instanceof ProxyAct, 15000));
        game = host.find(K9h5GameActivity.class);
        // The first child of the content view: its child 0 holds the web views and child 1 is the
        // splash, as the tests read them.
        screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        server.stop();
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly; null when
     * none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Presses 登录 on the plugin's login screen; the game page opens in a new web view. */
    private String login() {
        byText(host.find(ProxyAct.class).getWindow().getDecorView(), "登录").performClick();
        host.run(100);
        // Each web view is added as the last child of the box, so the newest one is at the end.
        ViewGroup box = (ViewGroup) screen.getChildAt(0);
        x5 = (X5WebView) box.getChildAt(box.getChildCount() - 1);
        // X5WebView wraps a platform WebView, whose shadow records the URL loaded last.
        return shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl();
    }

    @Test
    public void loginPageAndSwitchAccount() {
        View splash = screen.getChildAt(1);
        assertNotNull(splash.getBackground());
        assertEquals(KWSdk.getInstance().getAct(), game);
        KWSdk.getInstance().getLoginCallback().onSwitchAccount(); // before any login: logs in again
        host.run(100);
        String url = login();
        // The page URL is the other field of KWSdk's last login result.
        assertEquals(KWSdk.getInstance().getLastLoginResult().getOther(), url);
        assertTrue(url.startsWith("http://h5.game.example/game/index.html?gameId=1297&"));
        AlertDialog starting = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在进入游戏", shadowOf(starting).getMessage());
        assertTrue(starting.isShowing());
        // Page load reaching 100 starts the hide: after 900 ms the splash still shows, and after
        // 1100 ms it's gone and the loading dialog is closed, so the delay falls between those
        // two.
        x5.getWebChromeClient().onProgressChanged(x5, 100);
        host.run(900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        host.run(200);
        assertEquals(View.GONE, splash.getVisibility());
        assertFalse(starting.isShowing());

        game.onBackPressed();
        host.run(50);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出游戏吗？", shadowOf(exit).getMessage());
        // The negative button cancels the exit, and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(50);
        assertFalse(game.isFinishing());

        X5WebView old = x5;
        // Switching account shows the splash again and destroys the old web view before a new
        // login.
        KWSdk.getInstance().getLoginCallback().onSwitchAccount();
        host.run(100);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(shadowOf((android.webkit.WebView) old.getView()).wasDestroyCalled());
        String url2 = login();
        assertNotSame(old, x5);
        // Only the new web view remains in the box, and the new login yields a different URL.
        assertEquals(1, ((ViewGroup) screen.getChildAt(0)).getChildCount());
        assertEquals(KWSdk.getInstance().getLastLoginResult().getOther(), url2);
        assertNotEquals(url, url2);
    }

    /** Calls the page bridge from a page thread, as the web view does. */
    private void page(String method, String... args) throws Exception {
        // The bridge object registered under h5game9665 on the underlying WebView.
        Object bridge = shadowOf((android.webkit.WebView) x5.getView()).getJavascriptInterface("h5game9665");
        Class<?>[] types = new Class<?>[args.length];
        // Looks the method up with one String parameter per argument given.
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // Runs the call on its own thread, as page calls don't come from the main thread; get()
        // waits for it and rethrows any failure wrapped in an ExecutionException.
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, (Object[]) args));
        new Thread(call).start();
        call.get();
        // Lets the main looper run whatever the bridge posted to it.
        host.run(50);
    }

    private int pay(String price, int answer) throws Exception {
        // Sets the result KWSdk will report for the next payment.
        KWSdk.setPayResultForTest(answer);
        page("game9665H5Pay", "60元宝", "o-" + price, price, "r7", "z2", "ext");
        K9PayParams p = KWSdk.getInstance().getLastPayParams();
        // The price that reached KWSdk, in fen; -1 when no pay call for this order id got through.
        return p == null || !p.getGameOrderId().equals("o-" + price) ? -1 : p.getPrice();
    }

    @Test
    public void pagePay() throws Exception {
        login();
        // 6 yuan gives 600 fen, and product, role, server and extension pass through unchanged
        // with a buy count of 1.
        assertEquals(600, pay("6", KWSdk.PAY_SUCCESS));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        K9PayParams p = KWSdk.getInstance().getLastPayParams();
        assertEquals("60元宝", p.getProductName());
        assertEquals("r7", p.getRoleId());
        assertEquals("z2", p.getServerId());
        assertEquals("ext", p.getExtension());
        assertEquals(1, p.getBuyNum());
        // The price is trimmed and rounded: 6.005 gives 600.5 fen, then 601; 1.234 gives 123.4,
        // then 123.
        assertEquals(601, pay(" 6.005 ", KWSdk.PAY_FAIL));
        assertEquals("支付失败：" + KWSdk.PAY_FAIL_MSG, ShadowToast.getTextOfLatestToast());
        assertEquals(123, pay("1.234", KWSdk.PAY_CANCEL));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A price that isn't a number never reaches KWSdk and shows no toast.
        assertEquals(-1, pay("六元", KWSdk.PAY_SUCCESS));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pageRoleData() throws Exception {
        login();
        // The eight arguments land in K9RoleParams in this order, and the call counts as an
        // ordinary update, not a role creation.
        page("game9665H5CollectData", "一区", "s1", "勇者", "r7", "30", "500", "3", "公会");
        K9RoleParams r = KWSdk.getInstance().getLastRole();
        assertEquals(Arrays.asList("一区", "s1", "勇者", "r7", "30", "500", "3", "公会"),
                Arrays.asList(r.getServerName(), r.getServerId(), r.getRoleName(), r.getRoleId(),
                        r.getRoleLevel(), r.getBalance(), r.getVip(), r.getPartyName()));
        assertEquals(Boolean.FALSE, KWSdk.getInstance().getLastRoleIsCreate());
    }
}
