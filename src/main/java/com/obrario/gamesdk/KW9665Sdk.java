/*
 * A static entry point that the game calls directly. Nearly every call forwards to the SDK
 * implementation returned by PluginLodaer.getInstance().loadSdkImpl(). There are two init paths.
 * splashInit lets PluginHelper.judgeUpdateSdk prepare the plugin, then runs the implementation's
 * splashInit. initNoSplashAct stores the callback and opens StubOneActivity with request code 11.
 * When that activity returns result 66, onActivityResult reads the init data and runs the same
 * plugin check and splashInit. applicationOncreate and init give the plugin its context. The later
 * calls forward only while the public isImpl flag is true, and this class only reads that flag.
 */
package com.obrario.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;

import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9InitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.obrario.gamesdk.plugin.StubOneActivity;
import com.obrario.gamesdk.plugin.Utils;
import com.obrario.gamesdk.receiver.AppChangeReciver;
import com.obrario.inner.KWSDKInitXmlTool;
import com.obrario.inner.PluginHelper;
import com.obrario.inner.PluginLodaer;

import java.util.Map;

/**
 * 该类各接口在游戏内通过类名直接调用，将所有的操作委托给插件加载的【实现类】
 * 
 */
public final class KW9665Sdk {
	private final static String TAG = KW9665Sdk.class.getSimpleName();
    /**
     * Set only by initNoSplashAct, so that onActivityResult can report the outcome. It stays null
     * otherwise, and results on that path are then dropped.
     */
    private static K9InitCallback initCallback;
    public static boolean isImpl;

	/**
	 * 【可选适用】启动类有自己的splash启动界面
	 * 
	 * @param act
	 * @param mGameId
	 * @param mGameKey
	 * @param initCallback
	 */
	public static void splashInit(final Activity act, final String mGameId, final String mGameKey,
			final K9InitCallback initCallback) {

		 Utils.initXutils(act);
		
		// 插件加载，并继续后续流程
		PluginHelper helper = new PluginHelper();
		// Here initCallback is the parameter, which hides the static field. This path therefore
		// neither reads nor changes the callback stored by initNoSplashAct.
		helper.judgeUpdateSdk(act, new PluginHelper.PluginInitCallback() {

			@Override
			public void onSuccess() {
				PluginLodaer.getInstance().loadSdkImpl()
						.splashInit(act, mGameId, mGameKey, initCallback);
			}

			@Override
			public void onFail(String error) {
				Log.e(TAG, "sdk实例：" + error);
				// If the plugin cannot be prepared, the implementation is never reached, so the
				// game's callback receives the error directly.
				initCallback.onInitFail(error);
			}
		});
	}

	/**
	 * 【可选适用】启动类无自己的splash启动界面
	 * 
	 * @param act
	 * @param initCallback
	 */
	public static void initNoSplashAct(Activity act,K9InitCallback initCallback){
		//显示sdk自己设置的splash启动图片
		KWSDKInitXmlTool.showSplashImg(act);

		Utils.initXutils(act);

		// Stored because the result arrives later in onActivityResult, which has no callback
		// argument of its own.
		KW9665Sdk.initCallback = initCallback;
		
		 // Request code 11 must match the check in onActivityResult. The stub receives the
		 // PERMISSION type and the caller's requested orientation.
		 act.startActivityForResult(new Intent(act,StubOneActivity.class).putExtra(StubOneActivity.KEY_TYPE, StubOneActivity.PERMISSION).putExtra(StubOneActivity.KEY_ACTORI, act.getRequestedOrientation()), 11); 
         
		// Zero resources turn off the transition animation, so the stub opens without a visible
		// change.
		act.overridePendingTransition(0,0);
	}
	
	/**
	 * 【必须接入】Application的onCreate中调用
	 * 
	 * @param app
	 */
	public static void applicationOncreate(Application app){
		// 主要是赋予插件相关上下文环境
		PluginLodaer.getInstance().reLoadPluginEnv(app);
		// Since Android 8 an app's install and removal broadcasts reach only a receiver registered in code.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: data URIs, so a filter without this scheme would not
		// match them.
		filter.addDataScheme("package");
		app.registerReceiver(new AppChangeReciver(), filter);
	}

	/**
	 * 【必须接入】初始化方法。在所在Activity的oncreate方法中调用
	 * 
	 * @param mActivity
	 */
	public static void init(Activity mActivity) {
		// 主要是赋予插件相关上下文环境
		PluginLodaer.getInstance().reLoadPluginEnv(mActivity);
		// Unlike the lifecycle and account calls below, this forwards without checking isImpl. It
		// runs right after reLoadPluginEnv has given the plugin this activity.
		PluginLodaer.getInstance().loadSdkImpl().init(mActivity);
	}

	/**
	 * 【可选适用】保存每个act的全局静态变量中。部分渠道需要上下文请勿传ApplicationContext，
	 * 
	 * @param act
	 */
	public static void saveCurrentSdkAct(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().saveCurrentSdkAct(act);
		}
	}

	/**
	 * 【必须接入】登录接口
	 * 
	 * @param act
	 * @param loginCallback
	 */
	public static void login(Activity act, K9LoginCallback loginCallback) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().login(act, loginCallback);
		}
	}

	/**
	 * 【必须接入】登出接口
	 */
	public static void loginOut() {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().loginOut();
		}
	}

	/**
	 * 【必要接入】目前针对用户登录数据和创建角色上线统计
	 * 
	 * @param act
	 * @param roleParams
	 * @param isCreateRole
	 */
	public static void collectData(Activity act, K9RoleParams roleParams, Boolean isCreateRole) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().collectData(act, roleParams, isCreateRole);
		}
	}

	/**
	 * 【必要接入】支付接口
	 * 
	 * @param act
	 * @param payParams
	 * @param payCallback
	 */
	public static void pay(Activity act, K9PayParams payParams, K9PayCallback payCallback) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().pay(act, payParams, payCallback);
		}
	}

	/**
	 * 【必要接入】如果渠道有自己的退出弹框界面，在此实现。无则最终调用gameExitCallback
	 * 
	 * @param act
	 * @param gameExitCallback
	 */
	public static void showExitGameDlg(Activity act, K9GameExitCallback gameExitCallback) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().showExitGameDlg(act, gameExitCallback);
		}
	}

	/**
	 * 【必须接入】当退出游戏时如果渠道有需要在application退出时处理一些操作，在此实现。无则可以无该方法
	 */
	public static void sdkDestroy() {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().sdkDestroy();
		}
	}

	/**
	 * 【可选支持】Activity的生命周期方法请在对应页面生命周期内调用，不支持方法有空实现
	 * 
	 * @param act
	 */
	public static void onCreate(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onCreate(act);
		}
	}

	public static void onResume(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onResume(act);
		}
	}

	public static void onPause(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onPause(act);
		}
	}

	public static void onStart(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onStart(act);
		}
	}

	public static void onRestart(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onRestart(act);
		}
	}

	public static void onStop(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onStop(act);
		}
	}

	public static void onDestroy(Activity act) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onDestroy(act);
		}
	}

	public static void onNewIntent(Activity act, Intent intent) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onNewIntent(act, intent);
		}
	}

	public static void onActivityResult(final Activity act,int requestCode, int resultCode, Intent data) {
		// Only request 11 with result 66, the stub started by initNoSplashAct, finishes
		// initialisation. Any other combination goes to the implementation when isImpl is true.
		if(11==requestCode&&66==resultCode){
			final Map<String, String> map = KWSDKInitXmlTool.getInitData(act);
			// A null map stops the flow silently, and the stored callback never fires.
			if(map!=null){
				PluginHelper helper = new PluginHelper();
				helper.judgeUpdateSdk(act, new PluginHelper.PluginInitCallback() {

					@Override
					public void onSuccess() {
						// initCallback is null unless initNoSplashAct ran first. In that case the
						// outcome is dropped.
						if(initCallback!=null){
							PluginLodaer.getInstance().loadSdkImpl().splashInit(act, map.get(KWSDKInitXmlTool.KEY_GAME_ID),
									map.get(KWSDKInitXmlTool.KEY_GAME_KEY), initCallback);
						}
					}

					@Override
					public void onFail(String error) {
						if(initCallback!=null){
							initCallback.onInitFail(error);
						}
					}
				});
			}
			
			
		}else{
			if (isImpl) {
				PluginLodaer.getInstance().loadSdkImpl()
						.onActivityResult(act, requestCode, resultCode, data);
			}
		}
	}

	public static void onRequestPermissionsResult(Activity act,int requestCode, String[] permissions,
			int[] grantResults) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl()
					.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
		}
	}

	public static void onConfigurationChanged(Activity act, Configuration newConfig) {
		if (isImpl) {
			PluginLodaer.getInstance().loadSdkImpl().onConfigurationChanged(act, newConfig);
		}
	}

}
