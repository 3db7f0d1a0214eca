package com.k9.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.k9.abstractsdk.out.Game;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.k9.abstractsdk.out.K9Sdk;
import com.k9h5.game1297.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.*;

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
        assertFalse(progress.isShowing());
        assertEquals("init", g.last());
        new SuperTestOperate(g, "初始化", false).initTest(g);
        press(show("初始化模拟测试"), BUTTON_POSITIVE, "初始化失败");
        assertEquals("initFail ", g.last());

        new SuperTestOperate(g, "登录", false).loginTest(g);
        press(show("登录模拟测试"), BUTTON_NEUTRAL, "切换账号");
        assertEquals("switch", g.last());
        new SuperTestOperate(g, "登录", false).loginTest(g);
        press(show("登录模拟测试"), BUTTON_NEGATIVE, "登录成功");
        assertEquals("0|1|2|3", String.join("|", g.login.getUserName(), g.login.getUserId(), g.login.getSessionid(), g.login.getOther()));

        K9PayParams p = new K9PayParams();
        p.setProductName("钻石");
        new SuperTestOperate(g, "支付", false).payTest(p, g);
        press(show(p.getShowMsg()), BUTTON_NEUTRAL, "取消");
        assertEquals("payCancel", g.last());
        new SuperTestOperate(g, "支付", false).payTest(p, g);
        press(show(p.getShowMsg()), BUTTON_NEGATIVE, "支付成功");
        assertEquals("paid", g.last());

        K9RoleParams r = new K9RoleParams();
        r.setRoleName("侠客");
        new SuperTestOperate(g, "角色", false).collectDataTest(r);
        show(r.getShowMsg());
    }

    @Test
    public void afterFailedInitOnlyTheTestExitDialogIsLeft() {
        K9Sdk sdk = K9Sdk.getInstance();
        sdk.init(g, g);
        assertTrue(g.last().startsWith("initFail"));
        sdk.login(g, g);
        assertEquals("sdk尚未初始化", ShadowToast.getTextOfLatestToast());
        sdk.pay(g, new K9PayParams(), g);
        assertEquals("payFail sdk尚未初始化", g.last());
        sdk.showExitGameDlg(g, g);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("大侠确定要退出游戏嘛！", shadowOf(d).getMessage());
        press(d, BUTTON_POSITIVE, "取消");
        assertEquals("cancelExit", g.last());
        sdk.showExitGameDlg(g, g);
        try {
            press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE, "确定");
            fail("确定 should end the game");
        } catch (Host.ExitCalled expected) {
        }
        assertEquals("destroyRes", g.last());
        assertTrue(g.isFinishing());
    }
}
