/*
 * Lists the activity-like members a plugin screen provides: its layout, view setup, view lookup,
 * launching intent and back handling.
 */
package com.obrario.gamesdk.plugin;

import android.content.Intent;
import android.view.View;

public interface IKWActFgmt {
	public int getLayoutResId();
	public void initView();
	public View findViewById(int id);
	public Intent getIntent();
	public void onBackPressed();
}
