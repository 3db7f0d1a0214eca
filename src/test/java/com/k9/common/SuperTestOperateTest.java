/*
 * Checks SuperTestOperate's simulated flows. Each call waits three seconds, then shows an alert
 * with a fixed message, and the button pressed decides which game callback fires. The test walks
 * init, login failure, login success, pay cancel and the role display in sequence on one game.
 */
package com.k9.common;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.k9.abstractsdk.out.*;
import com.k9h5.game1297.Host;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SuperTestOperateTest {
    private final Host host = new Host(false);
    private Game g;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        g = Game.open(host);
    }

    /** Waits the 3 s and checks the dialog's message. */
    private AlertDialog show(String message) {
        // The simulated alert appears only after 3000 ms of host time, so the newest alert is read
        // after that.
        host.run(3000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    private void press(AlertDialog d, int which, String text) {
        assertEquals(text, d.getButton(which).getText().toString());
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simulatedDialogsAnswerTheCallbacks() {
        new SuperTestOperate(g, "初始化", true).initTest(g);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Host.describe(progress).contains("初始化中..."));
        press(show("初始化模拟测试"), BUTTON_NEGATIVE, "初始化成功");
        // The 初始化中... progress dialog closes once an answer is chosen.
        assertFalse(progress.isShowing());
        assertEquals("init", g.last());

        new SuperTestOperate(g, "登录", false).loginTest(g);
        press(show("登录模拟测试"), BUTTON_POSITIVE, "登录失败");
        // Login failure passes an empty message, so the recorded text ends in a space.
        assertEquals("loginFail ", g.last());
        new SuperTestOperate(g, "登录", false).loginTest(g);
        press(show("登录模拟测试"), BUTTON_NEGATIVE, "登录成功");
        // A simulated success fills the four login fields with 0, 1, 2 and 3.
        assertEquals("0|1|2|3", String.join("|", g.login.getUserName(), g.login.getUserId(), g.login.getSessionid(), g.login.getOther()));

        K9PayParams p = new K9PayParams();
        p.setProductName("钻石");
        new SuperTestOperate(g, "支付", false).payTest(p, g);
        press(show(p.getShowMsg()), BUTTON_NEUTRAL, "取消");
        assertEquals("payCancel", g.last());

        K9RoleParams r = new K9RoleParams();
        r.setRoleName("侠客");
        new SuperTestOperate(g, "角色", false).collectDataTest(r);
        // Role collection only shows the role text; no callback is checked.
        show(r.getShowMsg());
    }
}
