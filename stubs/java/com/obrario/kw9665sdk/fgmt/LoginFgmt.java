// Stand-in for the KW9665 SDK plugin's login screen: layout kw_fgmt_login from the plugin APK;
// its 登录 button logs in through KWSdk, back cancels the login.
package com.obrario.kw9665sdk.fgmt;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obrario.gamesdk.plugin.KWSdkFragment;
import com.obrario.inner.ReflactConstantValues;
import com.obrario.kw9665sdk.out.KWSdk;

public class LoginFgmt extends KWSdkFragment {
	@Override
	public int getLayoutResId() {
		return that.getResources().getIdentifier("kw_fgmt_login", "layout", ReflactConstantValues.PLUGIN_PACKAGE_NAME);
	}

	@Override
	public void initView() {
		int btnId = that.getResources().getIdentifier("kw_login_btn", "id", ReflactConstantValues.PLUGIN_PACKAGE_NAME);
		findViewById(btnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KWSdk.getInstance().loginFromScreen(that);
			}
		});
	}

	// What ProxyAct hands on is logged under the tag LoginFgmt.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("LoginFgmt", "onActivityResult " + requestCode + " " + resultCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i("LoginFgmt", "onRequestPermissionsResult " + requestCode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("LoginFgmt", "onWindowFocusChanged " + hasFocus);
	}

	@Override
	public void onBackPressed() {
		KWSdk.getInstance().cancelLoginFromScreen(that);
	}
}
