/*
 * A launcher activity that brings up the SDK and then opens the game activity named in the init
 * data. onCreate opens StubOneActivity with request code 11. When result 66 comes back, it starts
 * a 3-second timer and calls KW9665Sdk.splashInit. The game starts when both the timer and a
 * successful init have happened, whichever comes last. After a retry, it starts as soon as init
 * succeeds. A failed init shows a dialog that offers to retry or to exit the process.
 */
package com.obrario.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.k9.abstractsdk.out.K9InitCallback;
import com.obrario.gamesdk.plugin.StubOneActivity;
import com.obrario.inner.KWSDKInitXmlTool;

import java.util.Map;

public class SplashUI extends Activity{
	protected static final String TAG = SplashUI.class.getSimpleName();
	
	/**
	 * Becomes true when the 3-second timer fires. A success that arrives after that launches the
	 * game at once.
	 */
	private boolean reachThree;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Map<String, String> map;
	private int initState = -1;   //初始化状态 （-1：未完成 0：失败 1：成功）
	/**
	 * Once set, it is never cleared, so every later success launches the game without waiting for
	 * the timer.
	 */
	private boolean reTryFlag; 
	
	private Runnable startGameRunnable = new Runnable() {
		@Override
        public void run() {
            reachThree = true;
            // If init is still pending or has failed, the timer only records that it fired. The
            // success callback will launch the game later.
            if (initState == 0||-1==initState) {
            }else if(initState==1){
            	initSuccess();
            }
       }
   };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 本页被重新带到前台时直接关闭
		if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){ 
			this.finish();
		}else{
			map = KWSDKInitXmlTool.getInitData(this);
			// With no init data, no stub is started and this page stays open with nothing further
			// to do.
			if(map!=null){
				SplashUI.this.startActivityForResult(new Intent(SplashUI.this,StubOneActivity.class).putExtra(StubOneActivity.KEY_TYPE, StubOneActivity.PERMISSION).putExtra(StubOneActivity.KEY_ACTORI, SplashUI.this.getRequestedOrientation()), 11); 
				 
			}
		}
	}
	
	/**
	 * 启动初始化
	 */
	private void startInit(){
		// Both values are reset so that a retry starts from a pending state.
		reachThree = false;
		initState=-1;
		
		KW9665Sdk.splashInit(this, map.get(KWSDKInitXmlTool.KEY_GAME_ID), map.get(KWSDKInitXmlTool.KEY_GAME_KEY), new K9InitCallback() {
			@Override
			public void onInitSuccess() {
				initState=1;
				// For example, a success at 1 s waits, and the timer at 3 s sees state 1 and
				// launches the game. A success at 5 s finds reachThree already true and launches
				// the game immediately.
				if(reachThree||reTryFlag){
					initSuccess();
				}
			}
			
			@Override
			public void onInitFail(String error) {
				initState=0;
				initError(error);
			}
		});
	}
	
	/**
	 * 初始化失败
	 */
	private void initError(String error){
		new AlertDialog.Builder(SplashUI.this, 0).setCancelable(false).setTitle("温馨提示").setIcon(android.R.drawable.ic_menu_info_details)
		.setMessage(TextUtils.isEmpty(error)?"sdk init error,请检查网络！":error)
		
		.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				reTryFlag = true;
				// A retry launches the game on success, so the pending timer must not launch it again.
				handler.removeCallbacks(startGameRunnable);
				startInit();
			}
		})
		
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashUI.this.finish();
				// After finishing the page, the whole process is ended.
				System.exit(0);
			}
		}).show();
	}
	
	/**
	 * 初始化成功
	 */
	private void initSuccess(){
		// The 100 ms delay defers the launch. The class named by KEY_GAME_ACT is loaded by
		// reflection, and a wrong name is reported through sdkDataError instead of crashing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Class<?> loadClass = Class.forName(map.get(KWSDKInitXmlTool.KEY_GAME_ACT));
					Intent intent = new Intent(SplashUI.this, loadClass);
					SplashUI.this.startActivity(intent);
					SplashUI.this.finish();
				} catch (Exception e) {
					KWSDKInitXmlTool.sdkDataError(SplashUI.this, "启动游戏Activity异常,请检查游戏act全类名配置是否正确！！！");
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	@Override
	public void onBackPressed() {
		// super is never called, so Back never closes this page. It only reports an error once
		// init has failed.
		if(initState==0){
			KWSDKInitXmlTool.sdkDataError(this, "初始化失败，请检查网络！");
		}
	}
	
	/**
	 * This override, together with the two below, turns off the transition animation for every
	 * launch and for finish.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome from the stub closes the page and ends the process, so the game never
		// starts without it.
		if(11==requestCode&&66==resultCode){
			handler.postDelayed(startGameRunnable, 3000);
			startInit();
		}else{
			this.finish();
			System.exit(0);
		}
		
	}

}
