// Stand-in for the KW9665 SDK plugin's entry class (com.obrario.kw9665sdk.out.KWSdk), which
// PluginLodaer loads by name. Written from the app's callers only: it keeps what it is given,
// logs in through its own login screen, and pays only when a test has asked it to. Its login
// answers a made-up user (userId 100001, 100002, … with name "kw" + userId and a made-up session
// id), and as `other` the game page URL that it makes:
// http://h5.game.example/game/index.html?gameId=<gameId>&userId=<userId>&token=<session id>.
package com.obrario.kw9665sdk.out;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9InitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9LoginResult;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.obrario.gamesdk.plugin.ISdk;
import com.obrario.gamesdk.plugin.ProxyAct;
import com.obrario.kw9665sdk.fgmt.FgmtFactory;

public class KWSdk implements ISdk {
	private static final String TAG = "KWSdk";

	/** Answers of the billing stand-in; see setPayResultForTest. */
	public static final int PAY_FAIL = 0;
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_CANCEL = 2;
	public static final String PAY_FAIL_MSG = "订单未支付";

	/** When not null, init answers onInitFail with this message (a failed plugin init). */
	public static volatile String initFailForTest;

	/** What pay answers; PAY_FAIL unless a test sets another answer. */
	public static volatile int payAnswer = PAY_FAIL;

	private static KWSdk instance;
	private static int loginCount;

	private Activity act;
	private Activity currentSdkAct;
	private Application app;
	private String gameId;
	private String gameKey;
	private K9InitCallback initCallback;
	private K9LoginCallback loginCallback;
	private K9PayParams lastPayParams;
	private K9RoleParams lastRole;
	private Boolean lastRoleIsCreate;
	private K9LoginResult lastLoginResult;

	private KWSdk() {
	}

	public static synchronized KWSdk getInstance() {
		if (instance == null) {
			instance = new KWSdk();
		}
		return instance;
	}

	public static void setPayResultForTest(int answer) {
		payAnswer = answer;
	}

	/** Runs now when on the main thread, else posts to it. */
	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	// ---------- init ----------

	@Override
	public void splashInit(Activity act, String appid, String appkey, final K9InitCallback callback) {
		Log.i(TAG, "splashInit gameId=" + appid);
		this.act = act;
		this.gameId = appid;
		this.gameKey = appkey;
		this.initCallback = callback;
		answerInit(callback);
	}

	@Override
	public void initNoSplashAct(Activity act, K9InitCallback callback) {
		Log.i(TAG, "initNoSplashAct");
		this.act = act;
		this.initCallback = callback;
		answerInit(callback);
	}

	@Override
	public void init(Activity act) {
		Log.i(TAG, "init");
		this.act = act;
	}

	@Override
	public void init(Activity act, K9InitCallback initCallback) {
		Log.i(TAG, "init with callback");
		this.act = act;
		this.initCallback = initCallback;
		answerInit(initCallback);
	}

	private void answerInit(final K9InitCallback callback) {
		if (callback == null) {
			return;
		}
		final String fail = initFailForTest;
		onMain(new Runnable() {
			@Override
			public void run() {
				if (fail != null) {
					callback.onInitFail(fail);
					return;
				}
				callback.onInitSuccess();
			}
		});
	}

	@Override
	public void noSplashActInit(Activity act, K9InitCallback initCallback) {
		Log.i(TAG, "noSplashActInit");
		this.act = act;
		this.initCallback = initCallback;
	}

	@Override
	public void applicationOncreate(Application application) {
		this.app = application;
	}

	@Override
	public void saveCurrentSdkAct(Activity act) {
		this.currentSdkAct = act;
	}

	// ---------- login ----------

	@Override
	public void login(final Activity act, K9LoginCallback loginCallback) {
		Log.i(TAG, "login");
		this.act = act;
		this.loginCallback = loginCallback;
		onMain(new Runnable() {
			@Override
			public void run() {
				act.startActivity(new Intent(act, ProxyAct.class).putExtra(ProxyAct.KEY_FGMT_TYPE, FgmtFactory.TYPE_LOGIN));
			}
		});
	}

	/** The login screen's 登录 button: answers the kept callback and closes the screen. */
	public void loginFromScreen(Activity screen) {
		int n;
		synchronized (KWSdk.class) {
			n = ++loginCount;
		}
		long now = System.currentTimeMillis();
		String userId = String.valueOf(100000 + n);
		String sessionid = Long.toHexString(now) + "s" + n;
		String userName = "kw" + userId;
		String url = "http://h5.game.example/game/index.html?gameId=" + (gameId == null ? "" : gameId)
				+ "&userId=" + userId + "&token=" + sessionid;
		lastLoginResult = new K9LoginResult(userName, userId, sessionid, url);
		Log.i(TAG, "login success userId=" + userId + " url=" + url);
		if (screen != null) {
			screen.finish();
		}
		if (loginCallback != null) {
			loginCallback.onLoginSuccess(lastLoginResult);
		}
	}

	/** Back on the login screen: closes it and answers a failed login. */
	public void cancelLoginFromScreen(Activity screen) {
		if (screen != null) {
			screen.finish();
		}
		if (loginCallback != null) {
			loginCallback.onLoginFail("用户取消登录");
		}
	}

	/** The account screen's 切换账号 button. */
	public void switchAccountFromScreen(Activity screen) {
		if (screen != null) {
			screen.finish();
		}
		if (loginCallback != null) {
			loginCallback.onSwitchAccount();
		}
	}

	@Override
	public void loginOut() {
		Log.i(TAG, "loginOut");
		lastLoginResult = null;
	}

	// ---------- pay ----------

	@Override
	public void pay(Activity act, K9PayParams payParams, final K9PayCallback payCallback) {
		lastPayParams = payParams;
		final int answer = payAnswer;
		Log.i(TAG, "pay price=" + (payParams == null ? "" : String.valueOf(payParams.getPrice())) + " answer=" + answer);
		if (payCallback == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (answer == PAY_SUCCESS) {
					payCallback.onPaySuccess();
				} else if (answer == PAY_CANCEL) {
					payCallback.onPayCancel();
				} else {
					payCallback.onPayFail(PAY_FAIL_MSG);
				}
			}
		});
	}

	// ---------- role data ----------

	@Override
	public void collectData(Activity activity, K9RoleParams roleParams, Boolean isLogin) {
		lastRole = roleParams;
		lastRoleIsCreate = isLogin;
		Log.i(TAG, "collectData role=" + (roleParams == null ? "" : roleParams.getRoleName()));
	}

	// ---------- exit ----------

	@Override
	public void showExitGameDlg(final Activity act, final K9GameExitCallback cb) {
		onMain(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(act).setTitle("提示").setMessage("确定退出游戏吗？").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (cb != null) {
									cb.onGameDestroyResource();
									cb.onGameExit();
								}
								act.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (cb != null) {
									cb.cancelExit();
								}
							}
						}).show();
			}
		});
	}

	@Override
	public void sdkDestroy() {
		Log.i(TAG, "sdkDestroy");
	}

	@Override
	public String getDeviceInfo() {
		return null;
	}

	// ---------- lifecycle ----------

	@Override
	public void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
		this.act = activity;
	}

	@Override
	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
	}

	// ---------- kept state, for tests ----------

	public Activity getAct() {
		return act;
	}



	public String getGameId() {
		return gameId;
	}

	public String getGameKey() {
		return gameKey;
	}


	public K9LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public K9LoginResult getLastLoginResult() {
		return lastLoginResult;
	}

	public K9PayParams getLastPayParams() {
		return lastPayParams;
	}

	public K9RoleParams getLastRole() {
		return lastRole;
	}

	public Boolean getLastRoleIsCreate() {
		return lastRoleIsCreate;
	}
}
