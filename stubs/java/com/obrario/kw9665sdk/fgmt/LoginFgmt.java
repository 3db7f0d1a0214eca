// Stand-in for the KW9665 SDK plugin's login screen: layout kw_fgmt_login from the plugin APK;
// its 登录 button logs in through KWSdk, back cancels the login.
package com.obrario.kw9665sdk.fgmt;

import android.view.View;

import com.obrario.gamesdk.plugin.KWSdkFragment;
import com.obrario.kw9665sdk.out.KWSdk;

public class LoginFgmt extends KWSdkFragment {
	static final String PLUGIN_PACKAGE = "com.obrario.kw9665sdk";

	@Override
	public int getLayoutResId() {
		return that.getResources().getIdentifier("kw_fgmt_login", "layout", PLUGIN_PACKAGE);
	}

	@Override
	public void initView() {
		int btnId = that.getResources().getIdentifier("kw_login_btn", "id", PLUGIN_PACKAGE);
		findViewById(btnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KWSdk.getInstance().loginFromScreen(that);
			}
		});
	}

	@Override
	public void onBackPressed() {
		KWSdk.getInstance().cancelLoginFromScreen(that);
	}
}
