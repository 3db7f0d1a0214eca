// Stand-in for the KW9665 SDK plugin's fragment factory (com.obrario.kw9665sdk.fgmt.FgmtFactory),
// which PluginLodaer calls by name to get the fragment ProxyAct shows for a fgmtType.
package com.obrario.kw9665sdk.fgmt;

import com.obrario.gamesdk.plugin.KWSdkFragment;

public class FgmtFactory {
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_ACCOUNT = 2;

	public static KWSdkFragment getFgmt(int type) {
		if (type == TYPE_ACCOUNT) {
			return new AccountFgmt();
		}
		return new LoginFgmt();
	}
}
