/*
 * Hosts an H5 game in an X5 web view that sits behind a full-screen splash image. onCreate builds
 * the layout, initializes KW9665Sdk and starts login. A successful login shows a loading dialog
 * and loads the URL carried in the login result's other field into a new web view. Once the page
 * reports full progress, the dialog and splash are removed after a one-second delay. The page
 * reaches role reporting and payment through the h5game9665 JavaScript bridge, an account switch
 * tears the web view down and logs in again, and activity lifecycle and result callbacks are
 * forwarded to KW9665Sdk.
 */
package com.k9.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.k9.abstractsdk.out.K9GameExitCallback;
import com.k9.abstractsdk.out.K9LoginCallback;
import com.k9.abstractsdk.out.K9LoginResult;
import com.k9.abstractsdk.out.K9PayCallback;
import com.k9.abstractsdk.out.K9PayParams;
import com.k9.abstractsdk.out.K9RoleParams;
import com.k9.loadingview.LoadingDlg;
import com.obrario.gamesdk.KW9665Sdk;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.math.BigDecimal;

public class K9h5GameActivity extends Activity {

    /**
     * Null until the first successful login; each later success assigns a newly built view.
     */
    private X5WebView mWebView;
    /**
     * Drawn above the web view container because it is added after it; hidden once the page loads
     * and shown again on account switch.
     */
    private ImageView ivLoadingBg;
    private FrameLayout flWebViewContainer;
    /**
     * Created on first use in showStartDlg and reused afterwards.
     */
    private LoadingDlg progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Any exception from setting hardware acceleration is ignored, and setup continues without
        // it.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        );
            }
        } catch (Exception e) {
        }

        RelativeLayout rl = new RelativeLayout(this);
        flWebViewContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flWebViewContainer.setLayoutParams(flParams);
        rl.addView(flWebViewContainer);
        ivLoadingBg = new ImageView(this);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ivLoadingBg.setLayoutParams(ivParams);
        // getIdentifier returns 0 when no drawable named game_start_bg exists, and
        // setBackgroundResource(0) then leaves the image without a background.
        int splashImgId = getResources().getIdentifier("game_start_bg", "drawable", getPackageName());
        ivLoadingBg.setBackgroundResource(splashImgId);
        rl.addView(ivLoadingBg);
        setContentView(rl, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // SDK init comes before login, and the web view is built only later, from the login
        // result.
        KW9665Sdk.init(K9h5GameActivity.this);
        login();

    }

    private void login() {

        KW9665Sdk.login(K9h5GameActivity.this, new K9LoginCallback() {
            @Override
            public void onLoginSuccess(K9LoginResult loginResult) {
                showStartDlg();
                // The dialog is shown first so it covers the screen while the page loads; the game
                // URL is read from the login result's other field.
                initWebView(loginResult.getOther());
            }

            @Override
            public void onLoginFail(String msg) {
                // Failure only shows a toast: no retry follows and the splash stays up.
                showToast("登录失败：" + msg);
            }

            @Override
            public void onSwitchAccount() {
                // Covers the screen again, takes out and tears down the current web view (if a login
                // has built one), and logs in again with this same callback. A later success then
                // builds a new web view.
                ivLoadingBg.setVisibility(View.VISIBLE);
                if (mWebView != null) {
                    // Taking the old view out of the container before destroying it leaves the
                    // container empty for the view built on the next success.
                    flWebViewContainer.removeView(mWebView);
                    mWebView.removeAllViews();
                    mWebView.destroy();
                }
                // Passing this same callback means any further switch is handled the same way.
                KW9665Sdk.login(K9h5GameActivity.this, this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        KW9665Sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KW9665Sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KW9665Sdk.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KW9665Sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KW9665Sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KW9665Sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no login has succeeded, in which case there is no web view to destroy.
        if (mWebView != null) {
            mWebView.destroy();
        }
        KW9665Sdk.onDestroy(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KW9665Sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        KW9665Sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KW9665Sdk.onConfigurationChanged(this, newConfig);
    }


    @Override
    public void onBackPressed() {
        // The default back behaviour is not run; the back key only opens the SDK exit dialog, and
        // none of its three callbacks does anything here.
        KW9665Sdk.showExitGameDlg(this, new K9GameExitCallback() {
            @Override
            public void onGameExit() {

            }

            @Override
            public void onGameDestroyResource() {

            }

            @Override
            public void cancelExit() {

            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(K9h5GameActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Registered on each new web view under the name h5game9665, so page scripts call these
     * methods on that object.
     */
    private class Game9665H5JsInterface {
        @JavascriptInterface
        public void game9665H5CollectData(String serverName, String serverId, String roleName, String roleId, String roleLevel, String balance, String vip, String partyName) {
            K9RoleParams k9RoleParams = new K9RoleParams();
            k9RoleParams.setServerName(serverName);
            k9RoleParams.setServerId(serverId);
            k9RoleParams.setRoleName(roleName);
            k9RoleParams.setRoleId(roleId);
            k9RoleParams.setRoleLevel(roleLevel);
            k9RoleParams.setBalance(balance);
            k9RoleParams.setVip(vip);
            k9RoleParams.setPartyName(partyName);
            KW9665Sdk.collectData(K9h5GameActivity.this, k9RoleParams, false);
        }

        @JavascriptInterface
        public void game9665H5Pay(String orderName, String orderId, String orderPrice, String roleId, String zoneId, String gameExt) {

            // The order name serves as both the display name and the product name, and the
            // quantity is fixed at 1.
            K9PayParams k9PayParams = new K9PayParams();
            k9PayParams.setGameOrderId(orderId);
            k9PayParams.setShowGoodsName(orderName);
            k9PayParams.setProductName(orderName);
            k9PayParams.setBuyNum(1);

            // price in yuan -> fen
            if (orderPrice == null) {
                // A null price ends the call with no payment and no message to the page.
                return;
            }
            int priceFen;
            try {
                // Worked example: "12.345" rounds half up at two places to 12.35, and times 100
                // gives 1235.00, so intValueExact yields 1235 fen. Because no fraction is left
                // after scaling, intValueExact fails only on values outside int range.
                BigDecimal price = new BigDecimal(orderPrice.trim());
                price = price.setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal mPrice = new BigDecimal("100");
                price = price.multiply(mPrice);
                priceFen = price.intValueExact();
            } catch (NumberFormatException e) {
                return;
            } catch (ArithmeticException e) {
                return;
            }

            k9PayParams.setPrice(priceFen);
            k9PayParams.setServerId(zoneId);
            k9PayParams.setRoleId(roleId);
            // Role level is sent as 99 whatever the page's role is.
            k9PayParams.setRoleLevel("99");
            k9PayParams.setExtension(gameExt);

            // Pay outcomes are only shown as toasts; nothing is reported back to the page.
            KW9665Sdk.pay(K9h5GameActivity.this, k9PayParams, new K9PayCallback() {
                @Override
                public void onPaySuccess() {
                    showToast("支付成功");
                }

                @Override
                public void onPayFail(String msg) {
                    showToast("支付失败："+msg);
                }

                @Override
                public void onPayCancel() {
                    showToast("支付取消");
                }
            });

        }
    }

    private void showStartDlg() {
        // Repeated calls reuse one dialog and do not show it a second time.
        if (progressDialog == null) {
            progressDialog = new LoadingDlg(this);
            progressDialog.setLoadingMsg("正在进入游戏");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void closeDlg() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void initWebView(String h5GameUrl) {
        // A new view is created and added on every successful login; an account switch removes the
        // previous one first.
        mWebView = new X5WebView(this, null);
        flWebViewContainer.addView(mWebView);

        Bundle data = new Bundle();
        data.putBoolean("standardFullScreen", false);// false表示X5全屏
        data.putBoolean("supportLiteWnd", false);// false：关闭小窗
        data.putInt("DefaultVideoScreen", 2);// 2：以全屏开始播放

        // Video settings are applied only when the X5 extension object is available; otherwise
        // this step is skipped.
        if (mWebView.getX5WebViewExtension() != null) {
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each report of 100 posts its own hide task. Running it more than once is
                // harmless, because closeDlg checks isShowing and GONE is simply set again.
                if (100 == progress) {
                    Handler handler = new Handler();
                    // The one-second delay keeps the splash up briefly after loading completes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDlg();
                            ivLoadingBg.setVisibility(View.GONE);
                        }
                    }, 1000);

                }
            }
        });
        // The bridge is added before loadUrl so that the first page load already sees h5game9665.
        mWebView.addJavascriptInterface(new Game9665H5JsInterface(), "h5game9665");
        mWebView.loadUrl(h5GameUrl);

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

}
