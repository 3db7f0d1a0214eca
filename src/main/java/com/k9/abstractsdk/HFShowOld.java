/*
 * Builds a signed H5 payment request from the K9PayParams parcelable in the launching intent and
 * shows the resulting page in an embedded WebView. onCreate lays out a close button above a
 * full-screen ReadyWebView. It then gathers game, channel, device, stored login and order fields
 * into a sorted map, signs a fixed subset of them and loads the assembled URL. The shared
 * webViewClient hands WeChat and Alipay links to external apps and reports success when a page URL
 * contains "completepayment". Closing, or backing out with no history left, reports cancellation
 * to the K9Sdk pay callback, and onDestroy releases the WebView.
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

import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9Sdk;
import com.k9.abstractsdk.util.DisplayUtil;
import com.k9.abstractsdk.util.ReadyWebView;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.StringDealUtils;
import com.k9.abstractsdk.util.SuperSdkConfig;
import com.k9.abstractsdk.util.XXView;

import java.util.Map;
import java.util.TreeMap;

public class HFShowOld extends Activity {
    private ReadyWebView readyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be present, because its getters are called below without a null check.
        K9PayParams payParams = getIntent().getParcelableExtra("payParams");

        // 根布局
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);

        // 关闭
        XXView xxView = new XXView(this);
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

        xxView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPayCancel();
                finish();
            }
        });

        readyWebView.setWebViewClient(webViewClient);
        // Indexes 0, 1 and 3 are read below, so the stored array needs at least four entries.
        String[] loginInfo = SP.getLoginInfo(this);
        // A TreeMap keeps its keys in String natural order, and that fixes the parameter order in
        // the URL. Uppercase letters sort first, so "Uchannelid" comes before "appId".
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appId", K9Sdk.getInstance().getDataName(SuperSdkConfig.RH_GAME_ID));
        map.put("Uchannelid", K9Sdk.getInstance().getDataName(SuperSdkConfig.CHANNEL_ID));
        map.put("device", K9Sdk.getInstance().getDeviceInfo());
        map.put("cpOrderID", payParams.getGameOrderId());
        map.put("money", payParams.getPrice() + "");
        map.put("username", loginInfo[1]);
        map.put("userID", loginInfo[0]);
        map.put("roleID", payParams.getRoleId());
        map.put("roleName", payParams.getRoleName());
        map.put("serverID", payParams.getServerId());
        map.put("serverName", payParams.getServerName());
        map.put("productName", payParams.getProductName());
        map.put("productBody", payParams.getShowGoodsName());
        // Seconds since the epoch, truncated by integer division: 1234567 ms becomes "1234".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("openid", loginInfo[3]);
        // sign
        String[] signKeys = {"Uchannelid", "appId", "money", "openid", "userID", "time"};
        StringBuilder readySign = new StringBuilder();
        for (String key : signKeys) {
            String value = map.get(key);
            readySign.append(key + "=" + value + "&");
        }
        // Removes the trailing "&" left by the loop. The key array is never empty, so there is
        // always one to remove.
        readySign.deleteCharAt(readySign.length() - 1);
        String sign = StringDealUtils.getStringMD5(readySign.toString() + "||SIGN_KEY_PLACEHOLDER");
        // url
        StringBuilder str = new StringBuilder();
        // Entries whose value is null or empty are left out of the query, and the signature above
        // is computed independently of this filter. Each kept pair leaves a trailing "&" before
        // the sign parameter is appended.
        for (Map.Entry<String, String> item : map.entrySet()) {
            String key = item.getKey(); // 获取key
            String value = item.getValue();//获取value
            if (!TextUtils.isEmpty(value)) {
                str.append(key + "=" + value + "&");
            }
        }
        String urlParameter = "http://pay.api.example/payment/Index/pay_h5.html?" + str + "&sign=" + sign;
        readyWebView.loadUrl(urlParameter);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment-scheme links leave through an ACTION_VIEW intent, with a toast if no app
            // accepts them. Every other URL is loaded in this WebView, and returning true keeps
            // the WebView from handling the URL itself as well.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(HFShowOld.this, "未安装客户端", Toast.LENGTH_LONG).show();//提示
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("HFShow", "onPageStarted--url:" + url);
            // Any URL containing "completepayment" counts as a success: a toast, then onPaySuccess
            // if a callback is set, then finish.
            if (!TextUtils.isEmpty(url) && url.contains("completepayment")) {
                Toast.makeText(HFShowOld.this, "支付成功！", Toast.LENGTH_LONG).show();
                if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPaySuccess();
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readyWebView != null) {
            // Teardown order: detach the children, destroy the view while swallowing any
            // Throwable, then drop the reference.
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
        // Depends on readyWebView having been set in onCreate. History is consumed first, and
        // cancel is reported only once there is nothing left to go back to.
        if (readyWebView.canGoBack()) {
            readyWebView.goBack();
        } else {
            if (K9Sdk.getInstance().payCallback != null) K9Sdk.getInstance().payCallback.onPayCancel();
            finish();
        }
    }
}
