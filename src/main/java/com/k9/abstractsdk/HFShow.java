/*
 * Shows a web payment page inside the app and reports the outcome to the payment callback held by
 * the K9Sdk singleton. onCreate builds a vertical layout with a close button above a full-screen
 * ReadyWebView, then loads the URL passed in the "webPayUrl" extra. The shared webViewClient sends
 * WeChat and Alipay scheme links to external apps and treats any page whose URL contains
 * "completepayment" as a success. The close button, and a back press with no history left, report
 * cancellation. Each outcome calls finish, and onDestroy tears the WebView down.
 */
package com.k9.abstractsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.k9.abstractsdk.out.K9Sdk;
import com.k9.abstractsdk.util.DisplayUtil;
import com.k9.abstractsdk.util.ReadyWebView;
import com.k9.abstractsdk.util.XXView;

public class HFShow extends Activity {
    private ReadyWebView readyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the launching intent omits the extra; it is passed straight to loadUrl
        // below.
        String pay_url = getIntent().getStringExtra("webPayUrl");

        // 根布局
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);

        // 关闭
        XXView xxView = new XXView(this);
        // The close button is a 40dp square converted to pixels for this screen and pinned to the
        // right edge by its layout gravity.
        int dp40 = DisplayUtil.dip2px(this, 40);
        LinearLayout.LayoutParams xxViewParams = new LinearLayout.LayoutParams(dp40, dp40);
        xxViewParams.gravity = Gravity.RIGHT;
        xxView.setLayoutParams(xxViewParams);
        ll.addView(xxView);

        readyWebView = new ReadyWebView(this, null);
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        readyWebView.setLayoutParams(wvParams);
        ll.addView(readyWebView);

        setContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Cancel is reported only when a callback has been registered; the screen closes either
        // way.
        xxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPayCancel();
                finish();
            }
        });

        // The client is set before loadUrl so that the first navigation already goes through the
        // scheme and success checks.
        readyWebView.setWebViewClient(webViewClient);
        readyWebView.loadUrl(pay_url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches return true, so the WebView never handles navigation on its own.
            // Payment-app links go out through an ACTION_VIEW intent, and every other URL is
            // loaded explicitly in this view. If no app accepts the intent, startActivity throws
            // and a toast is shown instead.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(HFShow.this, "未安装客户端", Toast.LENGTH_LONG).show();//提示
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("HFShow", "onPageStarted--url:" + url);
            // Success is detected by substring, so a URL containing "completepayment" anywhere, in
            // its path or its query, triggers onPaySuccess and closes the screen.
            if (!TextUtils.isEmpty(url) && url.contains("completepayment")) {
                Toast.makeText(HFShow.this, "支付成功！", Toast.LENGTH_LONG).show();
                if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPaySuccess();
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readyWebView != null) {
            // Child views are removed before destroy. Any Throwable from destroy is swallowed, and
            // the field is nulled to drop the reference.
            readyWebView.removeAllViews();
            try {
                readyWebView.destroy();
            } catch (Throwable w) {
            }
            readyWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Depends on readyWebView having been assigned in onCreate. Back first walks the WebView's
        // history, and only when none is left does it report cancel and finish.
        if (readyWebView.canGoBack()) {
            readyWebView.goBack();
        } else {
            if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPayCancel();
            finish();
        }
    }
}
