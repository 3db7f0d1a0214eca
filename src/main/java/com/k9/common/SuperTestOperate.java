/*
 * Simulates the SDK's init, login, data-report, payment and exit flows with dialogs. The
 * constructor may show a modal progress dialog. Each simulated call except exitTest waits three
 * seconds on the main thread, dismisses that dialog and shows a non-cancelable alert whose buttons
 * report the chosen outcome to the caller's callback. Because all delayed calls share one progress
 * dialog, only the first to fire dismisses it.
 */
package com.k9.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9InitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9LoginResult;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;

public class SuperTestOperate {
	private Activity act;
	/**
	 * Bound to the main looper, so the posted runnables touch dialogs on the UI thread whichever
	 * thread calls the test methods.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private String text;
	private ProgressDialog progressDialog;
	/**
	 * text is the operation label. It is reused as the dialog title or message prefix and, with
	 * "中..." appended, as the progress message.
	 */
	public SuperTestOperate(Activity act, String text, boolean showProgress) {
		super();
		this.act = act;
		this.text = text;
		showProgressDlg(showProgress, act, text + "中...");
	}

	/**
	 * The positive button reports failure with an empty message and the negative button reports
	 * success; with setCancelable(false) the user must pick one.
	 */
	public void initTest(final K9InitCallback superInitCallback) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				destroyDlg();
				new AlertDialog.Builder(act, 0).setCancelable(false).setTitle("提示")
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(text + "模拟测试")
				.setPositiveButton(text + "失败", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						superInitCallback.onInitFail("");
					}
				})
				.setNegativeButton(text + "成功", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						superInitCallback.onInitSuccess();
					}
				}).show();
			}
		}, 3000);
	}

	/**
	 * Adds a neutral button that reports an account switch; success passes a K9LoginResult built
	 * from the fixed strings "0" to "3".
	 */
	public void loginTest(final K9LoginCallback loginCallback) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				destroyDlg();
				new AlertDialog.Builder(act, 0).setCancelable(false).setTitle("提示")
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(text + "模拟测试")
				.setPositiveButton(text + "失败", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginCallback.onLoginFail("");
					}
				})
				.setNeutralButton("切换账号", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginCallback.onSwitchAccount();
					}
				})
				.setNegativeButton(text + "成功", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginCallback.onLoginSuccess(new K9LoginResult("0", "1", "2", "3"));
					}
				}).show();
			}
		}, 3000);
	}

	/**
	 * Only displays the role data returned by getShowMsg; no callback is invoked, and closing just
	 * dismisses the alert.
	 */
	public void collectDataTest(final K9RoleParams kwRoleInfo) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				destroyDlg();
				new AlertDialog.Builder(act, 0).setCancelable(false).setTitle(text + "信息")
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(kwRoleInfo.getShowMsg())
				.setPositiveButton("关闭", null).show();
			}
		}, 3000);
	}

	/**
	 * The neutral button maps to onPayCancel, alongside failure and success.
	 */
	public void payTest(final K9PayParams payParams, final K9PayCallback payCallback) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				destroyDlg();
				new AlertDialog.Builder(act, 0).setCancelable(false).setTitle(text + "信息")
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(payParams.getShowMsg())
				.setPositiveButton(text + "失败", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payCallback.onPayFail("");
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payCallback.onPayCancel();
					}
				})
				.setNegativeButton(text + "成功", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payCallback.onPaySuccess();
					}
				}).show();
			}
		}, 3000);
	}

	/**
	 * Shows at once on the given activity rather than the stored one and leaves the progress
	 * dialog alone. Confirming releases game resources through the callback, finishes the activity
	 * and ends the process with System.exit(0); cancelling only calls cancelExit.
	 */
	public void exitTest(final Activity act, final K9GameExitCallback gameExitCallback) {
		new AlertDialog.Builder(act, 0).setTitle("提示")
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setMessage("大侠确定要退出游戏嘛！")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gameExitCallback.cancelExit();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gameExitCallback.onGameDestroyResource();
				act.finish();
				System.exit(0);
			}
		}).show();
	}
	
	/**
	 * The Boolean argument is auto-unboxed; when it is false, no dialog is created and
	 * progressDialog stays null.
	 */
	private void showProgressDlg(Boolean showProgress, Activity act, String msg) {
		if (showProgress) {
			progressDialog = new ProgressDialog(act, 0);
			progressDialog.setTitle("进度提示");
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Clearing the field makes later calls no-ops, so several delayed tests can each call this
	 * without error.
	 */
	private void destroyDlg() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
