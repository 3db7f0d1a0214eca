/*
 * Exercises the shared helper classes under Robolectric against the app's own packaged config. It
 * covers the analytics fan-out in InnerStatistics, money and time conversions, the click throttle,
 * device identifiers cached in preferences, signed request parameters, and file copy, digest and
 * XML parsing. Host.reset runs before each test, so statics left by an earlier test (the
 * statistics singleton, the last click time, the cached imei) don't leak in. Each adapter's calls
 * are read back as one recorded list per tag through Game.logs.
 */
package com.k9.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.k9.abstractsdk.out.Game;
import com.k9.abstractsdk.util.*;
import com.k9h5.game1297.Host;
import com.obrario.inner.FIleUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Robolectric's application for the current test, used by every call below.
     */
    private final Context app = Host.app();

    @Before
    public void setUp() {
        Host.reset();
    }

    /** The shipped kw9665_impl_thridtj.xml: DataEye and Jrtt have keys, Reyun has none. */
    @Test
    public void analyticsAdaptersGetEachCallWhenTheirKeyIsSet() {
        InnerStatistics s = InnerStatistics.getInstance();
        s.init(app, "ch9");
        s.onResume(app);
        s.onPause(app);
        s.login("u1");
        s.regist("u2");
        // The amount 12.345 comes out as 12.35 in one adapter's payment record and as the whole
        // number 12 in another, so each adapter does its own rounding.
        s.pay("u3", "o1", "12.345");
        s.destroy();
        assertEquals("[initWithAppIdAndChannelId appId=k9h5dataeye1297 channelId=ch9, resume, pause]", Game.logs("DCTrackingAgent"));
        assertEquals("[login accountId=u1, createAccount accountId=u2, paymentSuccess accountId=u3 orderId=o1 amount=12.35"
                + " currency=CNY payType=9665游戏支付]", Game.logs("DCTrackingPoint"));
        assertEquals("[init appName=k9h5 channel=ch9 aid=1297, setDebug true, onResume, onPause, setUserUniqueID u1,"
                + " setUserUniqueID u2]", Game.logs("TeaAgent"));
        assertEquals("[setLogin method=sdk success=true, setRegister method=sdk success=true, setPurchase uid=u3 contentType=游戏消费"
                + " contentName=o1 contentNum=1 paymentChannel=9665支付 currency=9665支付 success=true amount=12]", Game.logs("EventUtils"));
        // The Tracking tag stays empty: with no key configured, that adapter gets no call, init
        // included.
        assertEquals("[]", Game.logs("Tracking"));
    }

    @Test
    public void moneyPreferencesTimesAndClicks() {
        // Yuan to fen scales by 100 and rounds: 0.015 gives 1.5 fen, which becomes 2 rather than a
        // truncated 1.
        assertEquals(2, SP.yuanToFen("0.015"));
        assertEquals(1999, SP.yuanToFen("19.99"));
        assertEquals(0.05, SP.fenToyuan("5"), 0);
        assertEquals(19.99, SP.fenToyuan("1999"), 0);
        // Saving with no_androidId as the id leaves nothing readable, so getDeviceInfo answers
        // null.
        SP.saveDeviceInfo(app, "m", "no_androidId");
        assertNull(SP.getDeviceInfo(app));

        // A timestamp parsed from the full date-and-time form formats back to the same string; a
        // string without the time part yields -1 instead of throwing.
        long t = LocalTimeUtil.date2TimeStamp("2021-03-04 15:06:07");
        assertEquals("2021-03-04 15:06:07", LocalTimeUtil.timeStamp2Date(t));
        assertEquals(-1, LocalTimeUtil.date2TimeStamp("2021-03-04"));

        // Host.reset set the last click time to 0, so the clock is moved well past it first and
        // the first call must not count as fast. A call 900 ms later is fast; one a further 1000
        // ms on is not.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(AvoidMultipleClickUtil.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        assertTrue(AvoidMultipleClickUtil.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(AvoidMultipleClickUtil.isFastClick());
    }

    @Test
    public void deviceInfoAndSignedParameters() throws Exception {
        Host.grantManifestPermissions();
        // Before any id is set, no_androidId comes back; a set id is returned trimmed.
        assertEquals("no_androidId", SuperDeviceUtil.getAndroidId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, " aid1 ");
        assertEquals("aid1", SuperDeviceUtil.getAndroidId(app));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("861234567890123");
        // The first IMEI read is cached: changing the shadow's IMEI afterwards doesn't change the
        // answer.
        SuperDeviceUtil.getIMEI(app);
        shadowOf(tm).setImei("869999999999999");
        assertEquals("861234567890123", SuperDeviceUtil.getIMEI(app));
        // getMapInfo stores the mac and Android id it reads into preferences, and a later call
        // prefers a saved mac over the device's own.
        Map<String, String> m = SuperDeviceUtil.getMapInfo(app);
        assertArrayEquals(new String[]{m.get("mac"), "aid1"}, SP.getDeviceInfo(app));
        SP.saveDeviceInfo(app, "m2", "a2");
        assertEquals("m2", SuperDeviceUtil.getMapInfo(app).get("mac"));

        Map<String, String> c = Game.config();
        c.put("channelId", "7");
        c.put("id", "1297");
        c.put("channelKey", "ck");
        // imei is a static field that reset clears, so it's set here by hand.
        SuperParamsUtil.imei = "im1";
        // Keys and values are trimmed and a blank value (a) is dropped. sign() covers only what is
        // present when it runs, plus channel, app id and timestamp, so c, added afterwards, is
        // sent but not signed.
        SuperParamsUtil u = SuperParamsUtil.create().addParams(" b ", " 2 ").addParams("a", "").sign().addParams("c", "3");
        String ts = u.getMap().get("timestamp");
        // The signed string lists keys in ASCII order (uppercase U sorts before lowercase a) as
        // key=value joined by &; its MD5 gets --channelKey appended and is hashed again.
        String sign = Game.md5(Game.md5("Uchannelid=7&appID=1297&b=2&timestamp=" + ts) + "--ck");
        // The output is sorted the same way and also carries imei and sign, neither of which is
        // part of the signed string.
        assertEquals("Uchannelid=7&appID=1297&b=2&c=3&imei=im1&sign=" + sign + "&timestamp=" + ts, u.getHttpParams());
    }

    @Test
    public void filesAndXml() throws Exception {
        // The expected digest is the lowercase hex MD5 of this one-byte input, reused at the end
        // of the test.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FIleUtil.getFileMd5(new ByteArrayInputStream("a".getBytes())));
        File f = new File(app.getFilesDir(), "a.xml");
        // Old content longer than the copy checks that copyFile truncates rather than leaving a
        // tail.
        Files.write(f.toPath(), "old content that is longer".getBytes());
        String xml = "<data><param name=\"a\" value=\" x \"/><param name=\"b\" value=\"\"/></data>";
        FIleUtil.copyFile(new ByteArrayInputStream(xml.getBytes()), f);
        assertEquals(xml, new String(Files.readAllBytes(f.toPath())));
        assertEquals(Game.md5(xml), FIleUtil.getFileMd5(f));
        // Values are kept untrimmed, and a param with an empty value is left out of the map.
        Map<String, String> sd = SuperXmlParseTool.parseSdcardXml(app, f.getPath());
        assertEquals(" x ", sd.get("a"));
        assertFalse(sd.containsKey("b"));
        // A missing asset gives null, not an empty map.
        assertNull(SuperXmlParseTool.parseAssetsSdkXml(app, "none.xml"));
        // Copying a shorter stream over the same file must leave exactly that one byte.
        FIleUtil.copyFile(new ByteArrayInputStream("a".getBytes()), f);
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FIleUtil.getFileMd5(f));
    }
}
