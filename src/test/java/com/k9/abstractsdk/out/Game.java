/*
 * Test activity that implements all four SDK callback interfaces. It records each callback as a
 * short string in got and keeps the login result, so tests can assert on the latest event. Static
 * helpers copy the plugin file into place and start the activity, read K9Sdk's private config map
 * by reflection, compute MD5 hex, gather log messages for a tag and search a view tree.
 */
package com.k9.abstractsdk.out;

import android.app.Activity;
import android.content.*;
import android.view.*;

import com.k9h5.game1297.Host;
import com.obrario.inner.FIleUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** A game's screen using K9Sdk: hands its results to K9Sdk and keeps what the SDK's callbacks tell. */
public class Game extends Activity implements K9InitCallback, K9LoginCallback, K9PayCallback, K9GameExitCallback {
    public final List<String> got = new ArrayList<>();
    public K9LoginResult login;

    /** Opens the game after an earlier plugin set-up left the plugin where PluginHelper keeps it. */
    public static Game open(Host host) throws Exception {
        File dir = Host.app().getDir("kw9665_oriapk", Context.MODE_PRIVATE);
        // The asset is copied into the private kw9665_oriapk dir under the plugin apk name before
        // the activity starts.
        FIleUtil.copyFile(Host.app().getAssets().open("kw9665assets/sdklib.so"), new File(dir, "kw9665plugin.apk"));
        return (Game) host.start(new Intent(Host.app(), Game.class));
    }

    /** K9Sdk's config as read from the assets (read again for each test). */
    @SuppressWarnings("unchecked")
    public static Map<String, String> config() throws Exception {
        // Field.get returns the map object the singleton holds, so a test that puts or removes
        // keys changes what K9Sdk reads.
        java.lang.reflect.Field f = K9Sdk.class.getDeclaredField("sdkConfigData");
        f.setAccessible(true);
        return (Map<String, String>) f.get(K9Sdk.getInstance());
    }

    public static String md5(String s) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with leading
        // zeros, so the result is always 32 lowercase hex chars.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    public static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList()).toString();
    }

    public static View find(View v, Predicate<View> p) {
        // Searches depth-first, children in order. The loop stops as soon as the current view
        // matches, so a matching parent is returned before its children are searched, and null is
        // returned when nothing matches.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return p.test(v) ? v : null;
    }

    /**
     * Returns null when no callback has been recorded yet.
     */
    public String last() {
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so flows started from this activity through the SDK can finish.
        K9Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void onInitSuccess() { got.add("init"); }
    public void onInitFail(String msg) { got.add("initFail " + msg); }
    public void onSwitchAccount() { got.add("switch"); }
    public void onLoginSuccess(K9LoginResult r) { login = r; got.add("login"); }
    public void onLoginFail(String msg) { got.add("loginFail " + msg); }
    public void onPaySuccess() { got.add("paid"); }
    public void onPayCancel() { got.add("payCancel"); }
    public void onPayFail(String msg) { got.add("payFail " + msg); }
    public void onGameDestroyResource() { got.add("destroyRes"); }
    public void onGameExit() { got.add("exit"); }
    public void cancelExit() { got.add("cancelExit"); }
}
