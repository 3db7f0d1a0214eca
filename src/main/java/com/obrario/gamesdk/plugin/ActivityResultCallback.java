/*
 * Lets a helper object receive an activity's result and permission-result calls; StubOneActivity
 * forwards both to whichever implementation it created.
 */
package com.obrario.gamesdk.plugin;

import android.content.Intent;

public interface ActivityResultCallback{

	public void onActivityResult(int requestCode, int resultCode, Intent data) ;

	/**
	 *  @see android.app.Activity#onRequestPermissionsResult(int, String[],
	 *  int[]) onRequestPermissionsResult(int, String[], int[] )
	 *	 
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
