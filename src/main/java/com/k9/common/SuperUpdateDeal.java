/*
 * Acts on the server's initialization response before initialization continues. deal() parses the
 * JSON and picks one path: an update prompt, else a notice dialog, else an immediate
 * continueInitCallback.next(). An update prompt may itself lead to the notice, and the notice
 * dialog receives the callback so it can continue when closed. Any parse failure, or a code other
 * than 1, falls through to next(), so a bad response does not block initialization.
 */
package com.k9.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.k9.abstractsdk.out.K9Sdk;

import org.json.JSONObject;

public class SuperUpdateDeal {

	private ContinueInitCallback continueInitCallback;
	public SuperUpdateDeal(ContinueInitCallback continueInitCallback) {
		super();
		this.continueInitCallback = continueInitCallback;
	}

	/**
	 * *更新内容	成功	
	 * 	"update": {
    		"update_type": 1, 0 不更新，1 可更新，2强制更新
    		"update_url": "", 更新地址，空时不弹出更新框
    	}
		
		"notice": {
	    	"notice_url": "", 公告地址url，空是不显示公告
	    	"notice_type"：0 不显示，1 显示并可关闭，2 显示且只能退出游戏
		}
	 * @param notifyMsg 服务器返回的初始化信息
	 */
	public void deal(String notifyMsg) {
		// getInt, getJSONObject and getString throw when a key is missing or mistyped, and the
		// catch below turns that into next().
		try {
			JSONObject object = new JSONObject(notifyMsg);
			int code = object.getInt("code");
			if (1 == code) {
				JSONObject data = object.getJSONObject("data");
				JSONObject update = data.getJSONObject("update");
				JSONObject notice = data.getJSONObject("notice");
				int update_type = update.getInt("update_type");
				String update_url = update.getString("update_url");
				int notice_type = notice.getInt("notice_type");
				String notice_url = notice.getString("notice_url");
				// Update takes priority: e.g. update_type=1 with a URL and notice_type=1 with a
				// URL shows the update prompt first, and the notice only after "下次再说". An empty
				// URL suppresses that dialog even if its type is non-zero.
				if (0 != update_type && !TextUtils.isEmpty(update_url)) {
					showUpdateDialog(update_type, update_url, notice_type, notice_url);
				} else if (0 != notice_type && !TextUtils.isEmpty(notice_url)) {
					WebViewNoticeDlg webViewNoticeDlg = new WebViewNoticeDlg(K9Sdk.getInstance().getContext(), 2 == notice_type,
							notice_url, continueInitCallback);
					webViewNoticeDlg.show();
				} else if (continueInitCallback != null) {
					continueInitCallback.next();
				}
			} else if (continueInitCallback != null) {
				continueInitCallback.next();
			}
		} catch (Exception e) {
			if (continueInitCallback != null) {
				continueInitCallback.next();
			}
		}

	}

	/**
	 * The dialog is non-cancelable, so the user leaves it only through the positive button. For a
	 * forced update (2), that button destroys the SDK and ends the process.
	 */
	private void showUpdateDialog(final int update_type, final String updateUrl, final int notice_type, final String noticeUrl) {
		AlertDialog alertDialog = new AlertDialog.Builder(K9Sdk.getInstance().getContext(), 0).setCancelable(false).setTitle("提示")
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setMessage("有新版本更新")
		.setPositiveButton(1 == update_type ? "下次再说" : "退出游戏", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (1 == update_type) {//可更新
					if (notice_type != 0 && !TextUtils.isEmpty(noticeUrl)) {
						WebViewNoticeDlg webViewNoticeDlg = new WebViewNoticeDlg(K9Sdk.getInstance().getContext(), 2 == notice_type,
								noticeUrl, continueInitCallback);
						webViewNoticeDlg.show();
					} else if (continueInitCallback != null) {
						continueInitCallback.next();
					}
				} else if (2 == update_type) {//强制更新
					K9Sdk.getInstance().sdkDestroy();
					K9Sdk.getInstance().getContext().finish();
					System.exit(0);
				}
			}
		}).setNegativeButton("立即升级", null).show();
		
		//单独设置监听，点击后对话框不关闭
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view listener is attached after show(), because getButton only returns the
				// button once the dialog is shown. Launch failures, such as no app handling the
				// URL, are only logged.
				try {
					K9Sdk.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
