/*
 * Hosts one plugin fragment per activity, resolving resources, assets and classes through
 * PluginLodaer so that fragment code and layouts come from the loaded plugin. onCreate chooses the
 * fragment by the integer type in the intent and records that type in the static cacheFgmtType. A
 * launch carrying the type already recorded closes at once, and onDestroy clears the record only
 * for the screen that set it. Results, permission results, back presses and focus changes go to
 * the fragment, and every transition runs without animation.
 */
package com.obrario.gamesdk.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrario.gamesdk.KW9665Sdk;
import com.obrario.inner.PluginLodaer;

public class ProxyAct extends FragmentActivity {
	public static final String KEY_FGMT_TYPE="fgmtType";
	/**
	 * Type of the screen currently registered, shared by all instances; 0 when none is registered,
	 * while a missing intent extra reads as -1.
	 */
	public static int cacheFgmtType;
	/**
	 * Null when this instance closed as a duplicate, which sends each forwarded callback to the
	 * default activity handling.
	 */
	KWSdkFragment currentFgmt;

	@Override
	public Resources getResources() {
		// Overriding resources, assets and the class loader makes the fragment's layouts and
		// classes resolve against the plugin.
		return PluginLodaer.getInstance().getmResources();
	}

	@Override
	public AssetManager getAssets() {
		return PluginLodaer.getInstance().getmAssetManager();
	}

	@Override
	public ClassLoader getClassLoader() {
		return PluginLodaer.getInstance().getmClassLoader();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features are requested before setContentView, which the platform requires; the
		// transparent background leaves the screen behind visible.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		// The fixed id is the container that the fragment transaction below replaces into.
		layout.setId(96659665);
		setContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		int fgmtType = getIntent().getIntExtra(KEY_FGMT_TYPE, -1);
		// Example: with type 3 registered, a second launch with type 3 finishes without a
		// fragment, so onDestroy leaves the record at 3 for the screen still open.
		if(cacheFgmtType==fgmtType){
			Log.w("test", "相同："+cacheFgmtType);
			finish();
			return;
		}
		currentFgmt = PluginLodaer.getInstance().getFgmt(fgmtType);
		getSupportFragmentManager().beginTransaction()
				.replace(96659665, currentFgmt).commit();
		// Recorded only after a fragment is committed, so a duplicate that closed early never
		// overwrites the record.
		cacheFgmtType=fgmtType;
		// Registers this host as the current SDK activity; onDestroy unregisters it under the same
		// condition that clears the record.
		KW9665Sdk.saveCurrentSdkAct(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != currentFgmt) {
			currentFgmt.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	@SuppressLint("Override")
	@TargetApi(Build.VERSION_CODES.M) 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (null != currentFgmt) {
			currentFgmt.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		if (null != currentFgmt) {
			currentFgmt.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Launching another activity runs without a transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (null != currentFgmt) {
			currentFgmt.onWindowFocusChanged(hasFocus);
		} else {
			super.onWindowFocusChanged(hasFocus);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Closing also runs without a transition animation.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy() {
		// Only the screen that is still registered clears the static state, so the next ProxyAct
		// can show any type again; a closed repeat or a screen already replaced leaves it.
		if (currentFgmt != null && cacheFgmtType == getIntent().getIntExtra(KEY_FGMT_TYPE, -1)) {
			KW9665Sdk.saveCurrentSdkAct(null);
			cacheFgmtType=0;
		}
		// Cleared after the check above because that check uses it to tell a registered screen
		// from a duplicate.
		currentFgmt=null;
		super.onDestroy();
	}
	
}
