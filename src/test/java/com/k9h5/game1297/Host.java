/*
 * Keeps a list of the activities it started, in start order, each with its caller and request
 * code; top() and find() read that list from the newest end. Tests call reset() first, then
 * launch() or start(), then advance time with run() or runUntil(). Every step idles the main
 * looper and gives real background threads a short real-time pause; pump() then starts queued
 * in-app intents, collects outside ones, and tears down finished activities, delivering their
 * results. With printing on, report() writes new dialogs, toasts and screen changes to standard
 * output, and a static security manager turns the app's System.exit into an exception.
 */
package com.k9h5.game1297;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as Android's activity manager would do it: starts the
 * activities the app asks for, hands results back to their callers, runs the main looper and its
 * clock beside the app's real background threads, and tells what the screens show.
 */
public final class Host {
    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static final class ExitCalled extends SecurityException {
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    static {
        // Installed once when the class loads, for the whole JVM; the empty checkPermission lets
        // every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // An exit requested from the test runner's own frames (surefire's packages) goes
                // through so the forked JVM can still end; any other exit becomes ExitCalled.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire")) {
                        return;
                    }
                }
                throw new ExitCalled(status);
            }
        });
    }

    /**
     * One started activity: its controller, the entry that started it (null for launch and start),
     * the intent used, and the request code, which is -1 when no result is expected.
     */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Started caller;
        final Intent intent;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Started caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Entries in start order; pump removes an entry once its activity has finished and been
     * destroyed.
     */
    private final List<Started> live = new ArrayList<>();
    /** Intents that no activity of this app answers (settings, installer, browser). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * When true, start and report write what happens to standard output.
     */
    private final boolean print;
    /**
     * Keyed by identity, so each dialog object is printed once whatever its equals does.
     */
    private final Map<Dialog, Boolean> seenDialogs = new IdentityHashMap<>();
    /**
     * Toast count already reported.
     */
    private int seenToasts;
    /**
     * Last printed screen summary, so an unchanged screen isn't printed again.
     */
    private String lastScreen = "";

    public Host(boolean print) {
        this.print = print;
    }

    /**
     * Robolectric keeps static state between tests: clears the SDK's singletons and flags so
     * that each test starts as a new process would (K9Sdk keeps the config the application read).
     */
    public static void reset() {
        // Each field is written by reflection since most are private; a missing field fails fast
        // as IllegalStateException.
        try {
            set(com.obrario.inner.PluginLodaer.class, null, "mInstance", null);
            // x.Ext.init keeps the first Application: point xUtils at this test's one if it was set up
            java.lang.reflect.Field xApp = com.obrario.gamesdk.plugin.Utils.class.getDeclaredField("xutilsApp");
            // Compares by identity: an application stored by an earlier test counts as stale, and
            // x.Ext's app is cleared.
            xApp.setAccessible(true);
            set(org.xutils.x.Ext.class, null, "app", xApp.get(null) == app() ? app() : null);
            set(com.obrario.gamesdk.KW9665Sdk.class, null, "isImpl", false);
            set(com.obrario.gamesdk.KW9665Sdk.class, null, "initCallback", null);
            set(com.obrario.gamesdk.plugin.ProxyAct.class, null, "cacheFgmtType", 0);
            set(com.obrario.gamesdk.service.KWSdkDownloadService.class, null, "downloadmanager", null);
            set(com.obrario.gamesdk.service.KWSdkDownloadService.class, null, "gameUpdater", null);
            set(com.obrario.gamesdk.plugin.KWChannelUtil.class, null, "channelMsg", null);
            set(com.k9.common.SuperParamsUtil.class, null, "imei", null);
            set(com.k9.abstractsdk.util.InnerStatistics.class, null, "instance", null);
            set(com.k9.abstractsdk.util.AvoidMultipleClickUtil.class, null, "lastClickTime", 0L);
            set(com.obrario.kw9665sdk.out.KWSdk.class, null, "instance", null);
            // Payments report failure unless a test sets another result.
            com.obrario.kw9665sdk.out.KWSdk.setPayResultForTest(com.obrario.kw9665sdk.out.KWSdk.PAY_FAIL);
            com.obrario.kw9665sdk.out.KWSdk.initFailForTest = null;
            // K9Sdk's instance is kept; only its activity, failure flag and pay callback are
            // cleared.
            com.k9.abstractsdk.out.K9Sdk sdk = com.k9.abstractsdk.out.K9Sdk.getInstance();
            set(com.k9.abstractsdk.out.K9Sdk.class, sdk, "gameAct", null);
            set(com.k9.abstractsdk.out.K9Sdk.class, sdk, "initFail", false);
            sdk.payCallback = null;
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures so callers of reset need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * target is null for a static field; the field is looked up on cls itself only, not its
     * superclasses.
     */
    public static void set(Class<?> cls, Object target, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as an install of an old-target app would. */
    public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
        // The permissions listed in the manifest, read back from the package manager.
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Starts the manifest's launcher entry. */
    public Activity launch() {
        // The launcher intent names an explicit component, which start needs.
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public Activity start(Intent intent) {
        // No caller and request code -1: nothing is paused and no result is handed back.
        return start(intent, null, -1);
    }

    private Activity start(Intent intent, Started caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // Needs an explicit component; the class is loaded by name and must be an Activity.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (caller != null) {
            // The caller is paused before the new activity is created, as the platform would do.
            caller.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Started started = new Started(controller, caller, intent, requestCode);
        // Added before setup, so the new activity is already in the list while its create, start
        // and resume run.
        live.add(started);
        if (print) {
            say("启动：" + cls.getSimpleName());
        }
        // setup drives create, start, post-create, resume and visible in order.
        controller.setup();
        return controller.get();
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        // Walks from the newest entry, skipping activities that are finishing or destroyed.
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity a = live.get(i).controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        // Unlike top, a finishing activity still matches here until pump destroys it.
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity a = live.get(i).controller.get();
            if (cls.isInstance(a) && !a.isDestroyed()) {
                return (T) a;
            }
        }
        return null;
    }

    /** Runs the main looper for the given time of the app's clock, in steps of 50 ms. */
    public void run(long millis) {
        // Always whole 50 ms steps, rounding up: run(120) takes three steps, 150 ms of app time;
        // run(0) does nothing.
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
    }

    /** Runs until the condition holds; false when it doesn't within the given app time. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step and once more after the last, so a maxMillis
        // of 1000 allows 21 steps.
        for (long t = 0; t <= maxMillis; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step(50);
        }
        return condition.getAsBoolean();
    }

    private void step(long millis) {
        // Advances the main looper's clock and runs the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        pump();
        try {
            // A short real pause lets the app's background threads get on and post their results.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs what those threads posted without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
        pump();
        report();
    }

    /** Starts what the app asked for and hands finished activities' results back. */
    private void pump() {
        ShadowActivity.IntentForResult next;
        // Drains every start the app requested, in order, including ones requested while an
        // earlier one was being set up.
        while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            ComponentName component = intent.getComponent();
            // Only an explicit intent naming this package starts here; implicit intents and other
            // apps' screens are recorded in external.
            if (component != null && component.getPackageName().equals(app().getPackageName())) {
                // The current top activity is taken as the caller.
                Activity callerAct = top();
                Started caller = null;
                for (Started s : live) {
                    if (s.controller.get() == callerAct) {
                        caller = s;
                    }
                }
                start(intent, caller, next.requestCode);
            } else {
                external.add(intent);
                if (print) say("打开外部页面：" + intent.getAction() + " " + intent.getDataString());
            }
        }
        // Iterates a copy because finished entries are removed from live inside the loop.
        for (Started s : new ArrayList<>(live)) {
            Activity a = s.controller.get();
            // Finishing but not yet destroyed: tear it down now.
            if (a.isFinishing() && !a.isDestroyed()) {
                live.remove(s);
                s.controller.pause().stop().destroy();
                if (s.caller != null && !s.caller.controller.get().isDestroyed()) {
                    Activity callerAct = s.caller.controller.get();
                    // Only an activity started for a result (request code 0 or more) hands back
                    // its result code and data, matched by the intent it was started with.
                    if (s.requestCode >= 0) {
                        ShadowActivity shadow = shadowOf(a);
                        shadowOf(callerAct).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    // The caller returns to resumed only if it isn't finishing itself.
                    if (!callerAct.isFinishing()) {
                        s.caller.controller.resume();
                    }
                }
            }
        }
    }

    /** Hands the result of a screen outside this app (settings) back to the activity that asked for it. */
    public void returnFromExternal(Activity caller, Intent request, int resultCode) {
        // The result carries no data intent; idle then runs the caller's handling at once.
        shadowOf(caller).receiveResult(request, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report() {
        if (!print) {
            return;
        }
        // Each dialog is printed the first time it is seen showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!seenDialogs.containsKey(d) && d.isShowing()) {
                seenDialogs.put(d, true);
                say("对话框：" + describe(d));
            }
        }
        int toasts = ShadowToast.shownToastCount();
        // Only the latest toast text is printed, so several toasts within one step show as one
        // line.
        if (toasts > seenToasts) {
            seenToasts = toasts;
            say("提示：" + ShadowToast.getTextOfLatestToast());
        }
        Activity a = top();
        if (a != null) {
            StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
            // The top activity's class name plus its visible texts, printed only when that
            // changes.
            texts(a.getWindow().getDecorView(), sb);
            String screen = sb.toString();
            if (!screen.equals(lastScreen)) {
                lastScreen = screen;
                say("屏幕：" + screen);
            }
        }
    }

    /** A dialog's title, message and buttons in one line. */
    public static String describe(Dialog d) {
        StringBuilder sb = new StringBuilder(d.getClass().getSimpleName());
        // The title is read through the AlertDialog shadow.
        if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle() != null) {
            sb.append(' ').append(shadowOf((AlertDialog) d).getTitle());
        }
        texts(d.getWindow().getDecorView(), sb);
        // Newlines become spaces so the summary stays on one line.
        return sb.toString().trim().replace('\n', ' ');
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that isn't VISIBLE hides its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView shows as the URL it last loaded; as a ViewGroup its children are still walked.
        if (v instanceof WebView) {
            sb.append(" <网页 ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('>');
        } else if (v instanceof Button) {
            // Button is tested before TextView because every Button is a TextView; buttons appear
            // in brackets even with empty text.
            sb.append(" [").append(((Button) v).getText()).append(']');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Other text views count only when their text isn't empty.
            sb.append(' ').append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    private void say(String line) {
        // Each printed line carries the [app] prefix.
        System.out.println("[app] " + line);
    }
}
