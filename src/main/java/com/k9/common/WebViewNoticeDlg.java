/*
 * Shows a notice page from a URL in a borderless, non-cancelable square dialog. createView builds
 * a thin progress bar above a web view, with a close label overlaid in its top-right corner. init
 * sizes the window, sets the label text and loads the URL. Depending on the exit flag, the label
 * either ends the game or dismisses the dialog and resumes initialization through the callback.
 */
package com.k9.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.k9.abstractsdk.out.K9Sdk;
import com.k9.abstractsdk.util.DisplayUtil;
import com.k9.abstractsdk.util.ReadyWebView;

/**
 * 用来根据url地址打开公告
 */
public class WebViewNoticeDlg extends Dialog {
	private ReadyWebView readyWebView;
	private ProgressBar pb;
	private TextView tv;
	/**
	 * Field initializers, including client, run after super(context) and before init, so client
	 * exists when createView attaches it.
	 */
	public WebViewNoticeDlg(Context context, boolean exit, String url, ContinueInitCallback continueInitCallback) {
		super(context);
		init(context, exit, url, continueInitCallback);
	}

	/**
	 * Updates pb, which createView assigns before loadUrl can start any progress events.
	 */
	private WebChromeClient client = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
		}

	};

	private View createView(Context context) {

		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setBackgroundColor(Color.WHITE);
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is 2dp tall, and the label padding below is derived from this height.
		int pxHeight = DisplayUtil.dip2px(context, 2);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pxHeight);
		pb.setLayoutParams(llp);
		baseLayout.addView(pb);
		

		FrameLayout fl = new FrameLayout(context);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fl.setLayoutParams(llp2);
		
		//webview
		readyWebView = new ReadyWebView(context, null);
		readyWebView.setWebChromeClient(client);
		FrameLayout.LayoutParams llp3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		readyWebView.setLayoutParams(llp3);
		fl.addView(readyWebView);
		
		//textview
		tv = new TextView(context);
		tv.setBackgroundColor(Color.parseColor("#80000000"));
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		// Integer math: if pxHeight is 6, pxPadding is 15, giving 30px horizontal and 15px
		// vertical padding and a 15px top and right margin.
		int pxPadding = pxHeight * 5 / 2;
		tv.setPadding(pxPadding * 2, pxPadding, pxPadding * 2, pxPadding);
		FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		tvLp.setMargins(0, pxPadding, pxPadding, 0);
		tvLp.gravity = Gravity.TOP | Gravity.RIGHT;
		tv.setLayoutParams(tvLp);
		fl.addView(tv);
		baseLayout.addView(fl);
		return baseLayout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context, final boolean exit, String url, final ContinueInitCallback continueInitCallback) {
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		//全屏
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		//透明背景
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		window.setContentView(createView(context));

		//宽高取屏幕短边减去边距
		Point size = new Point();
		window.getWindowManager().getDefaultDisplay().getSize(size);
		WindowManager.LayoutParams params = window.getAttributes();

		int mw = DisplayUtil.dip2px(context, 10);
		// The side is the shorter screen dimension minus 10dp; e.g. a 1080x1920 display with mw=30
		// gives a 1050x1050 window.
		int liw = size.x <= size.y ? size.x - mw : size.y - mw;
		params.width = liw;
		params.height = liw;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		if (exit) {
			tv.setText("退出游戏");
		} else {
			tv.setText("关   闭");
		}
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit mode dismisses the dialog, destroys the SDK, finishes the activity and ends
				// the process; otherwise initialization continues via next().
				if (exit) {
					WebViewNoticeDlg.this.dismiss();
					K9Sdk.getInstance().sdkDestroy();
					K9Sdk.getInstance().getContext().finish();
					System.exit(0);
				} else {
					WebViewNoticeDlg.this.dismiss();
					continueInitCallback.next();
				}
			}
		});
		
		//load
		readyWebView.loadUrl(url);

	}

}
