/*
 * Relays a single operation to a helper chosen by the intent's operate type. INSTALL builds an
 * InstallerImpl from the intent; any other value, including a missing one, shows a permission
 * warning through CheckPermissionImpl. Activity results and permission results are then forwarded
 * to that helper, and the back key is ignored.
 */
package com.obrario.gamesdk.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obrario.inner.CheckPermissionImpl;
import com.obrario.inner.InstallerImpl;

public class StubOneActivity extends Activity {
	public static final String KEY_TYPE="operateType";//对应操作码
	public static final int PERMISSION=101;//权限
	public static final int INSTALL=202;//安装
	/**
	 * Extra holding the caller's requested orientation, as set by ApkInstaller8.
	 */
	public static final String KEY_ACTORI="actOri";
	ActivityResultCallback activityResultCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing type defaults to PERMISSION, so only an explicit INSTALL leads to
		// installation.
		int type = getIntent().getIntExtra(KEY_TYPE, PERMISSION);
		if(INSTALL==type){
			installOperate(getIntent());
    	}else {
			permissionOperate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Re-applies the caller's orientation on each resume and defaults to sensor landscape;
			// an exception from the platform is only logged, so the screen stays open.
			setRequestedOrientation(getIntent().getIntExtra(KEY_ACTORI, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
		}catch (Exception e){
			Log.w("systemApiError", "setRequestedOrientation："+e);
		}

	}

	private  void permissionOperate(){
		// The helper is kept in the field so that later result callbacks reach it.
		activityResultCallback=new CheckPermissionImpl(this);
		((CheckPermissionImpl) activityResultCallback).showNicePermissWarnDlg();
	}

	private void installOperate(Intent intent){
		activityResultCallback=new InstallerImpl(this, intent);
	}

	@Override
	@SuppressLint("Override")
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Without a helper, permission results are dropped rather than passed to the superclass.
		if (null != activityResultCallback) {
			activityResultCallback.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results likewise reach only the helper and never the superclass.
		if (null != activityResultCallback) {
			activityResultCallback.onActivityResult(requestCode,resultCode,data);
		}
	}

	/**
	 * Empty, so the back key cannot close this screen while an operation is in progress.
	 */
	@Override
	public void onBackPressed() {

	}
}
