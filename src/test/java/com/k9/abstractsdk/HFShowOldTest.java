package com.k9.abstractsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.k9.abstractsdk.out.Game;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9Sdk;
import com.k9.abstractsdk.util.SP;
import com.k9h5.game1297.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HFShowOldTest {
    @Test
    public void payPageUrlIsSignedFromItsOwnValues() throws Exception {
        Host.reset();
        Host host = new Host(false);
        Game.config().put("id", "1297");
        Game.config().put("channelId", "7");
        Game g = Game.open(host);
        K9Sdk.getInstance().onCreate(g);
        K9Sdk.getInstance().payCallback = g;
        SP.saveLoginInfo(g, new String[]{"k9_1", "kw1", "t", "open_1"});
        K9PayParams p = new K9PayParams();
        p.setProductName("钻石");
        p.setPrice(600);
        p.setGameOrderId("cp1");
        p.setRoleId("r9");
        HFShowOld h = (HFShowOld) host.start(new Intent(g, HFShowOld.class).putExtra("payParams", p));
        WebView w = (WebView) Game.find(h.getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url.startsWith("http://pay.api.example/payment/Index/pay_h5.html?Uchannelid=7&appId=1297&cpOrderID=cp1&device="));
        Map<String, String> q = new HashMap<>();
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            if (!kv.isEmpty()) {
                q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        assertEquals("600|k9_1|open_1|kw1|r9|钻石|" + K9Sdk.getInstance().getDeviceInfo(), String.join("|", q.get("money"),
                q.get("userID"), q.get("openid"), q.get("username"), q.get("roleID"), q.get("productName"), q.get("device")));
        String signed = "Uchannelid=7&appId=1297&money=600&openid=open_1&userID=k9_1&time=" + q.get("time");
        assertEquals(Game.md5(signed + "||SIGN_KEY_PLACEHOLDER"), q.get("sign"));

        shadowOf(w).getWebViewClient().onPageStarted(w, "http://pay.api.example/payment/Index/completepayment.html", null);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("paid", g.last());
        assertTrue(h.isFinishing());
    }
}
