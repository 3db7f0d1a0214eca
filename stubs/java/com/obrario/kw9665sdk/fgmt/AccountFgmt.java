// Stand-in for the KW9665 SDK plugin's account screen: layout kw_fgmt_account from the plugin
// APK; its 切换账号 button answers onSwitchAccount to the kept login callback.
package com.obrario.kw9665sdk.fgmt;

import android.view.View;

import com.obrario.gamesdk.plugin.KWSdkFragment;
import com.obrario.inner.ReflactConstantValues;
import com.obrario.kw9665sdk.out.KWSdk;

public class AccountFgmt extends KWSdkFragment {

	@Override
	public int getLayoutResId() {
		return that.getResources().getIdentifier("kw_fgmt_account", "layout", ReflactConstantValues.PLUGIN_PACKAGE_NAME);
	}

	@Override
	public void initView() {
		int btnId = that.getResources().getIdentifier("kw_switch_btn", "id", ReflactConstantValues.PLUGIN_PACKAGE_NAME);
		findViewById(btnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KWSdk.getInstance().switchAccountFromScreen(that);
			}
		});
	}

	@Override
	public void onBackPressed() {
		that.finish();
	}
}
