package com.k9.abstractsdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.k9h5.game1297.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList()).toString();
    }

    /** The shipped kw9665_impl_thridtj.xml: DataEye and Jrtt have keys, Reyun has none. */
    @Test
    public void adaptersNamedInAssetsGetEachCallWhenTheirKeyIsSet() {
        Host.reset();
        Context app = Host.app();
        InnerStatistics s = InnerStatistics.getInstance();
        s.init(app, "ch9");
        s.onResume(app);
        s.onPause(app);
        s.login("u1");
        s.regist("u2");
        s.pay("u3", "o1", "12.345");
        s.destroy();
        assertEquals("[initWithAppIdAndChannelId appId=k9h5dataeye1297 channelId=ch9, resume, pause]", logs("DCTrackingAgent"));
        assertEquals("[login accountId=u1, createAccount accountId=u2, paymentSuccess accountId=u3 orderId=o1 amount=12.35"
                + " currency=CNY payType=9665游戏支付]", logs("DCTrackingPoint"));
        assertEquals("[init appName=k9h5 channel=ch9 aid=1297, setDebug true, onResume, onPause, setUserUniqueID u1,"
                + " setUserUniqueID u2]", logs("TeaAgent"));
        assertEquals("[setLogin method=sdk success=true, setRegister method=sdk success=true, setPurchase uid=u3 contentType=游戏消费"
                + " contentName=o1 contentNum=1 paymentChannel=9665支付 currency=9665支付 success=true amount=12]", logs("EventUtils"));
        assertEquals("[]", logs("Tracking"));
    }
}
