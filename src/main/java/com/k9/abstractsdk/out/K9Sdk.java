/*
 * Singleton facade the game calls for init, login, role reporting, payment, the exit dialog and
 * lifecycle events; it forwards each to an IKWSdk implementation created from XML config. The
 * SDK_TYPE entry picks the path. For "9665" most calls go straight to the implementation;
 * otherwise init, login, role reporting and payment first talk to a remote HTTP service. State is
 * shared across calls: onCreate must set gameAct before init, initFail gates login, collectData
 * and pay, and the login info that checkLogin saves is read again by collectData and rhPay.
 */
package com.k9.abstractsdk.out;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.k9.abstractsdk.HFShow;
import com.k9.abstractsdk.interf.HttpResultCallback;
import com.k9.abstractsdk.interf.IKWSdk;
import com.k9.abstractsdk.util.HttpUtil;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.SuperSdkConfig;
import com.k9.common.ComponentFactory;
import com.k9.common.ContinueInitCallback;
import com.k9.common.SuperDeviceUtil;
import com.k9.common.SuperParamsUtil;
import com.k9.common.SuperTestOperate;
import com.k9.common.SuperUpdateDeal;
import com.k9.common.SuperXmlParseTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class K9Sdk implements IKWSdk {
    public static final String TAG = K9Sdk.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance cannot publish a partly built instance
     * to another thread.
     */
    private static volatile K9Sdk instance;
    private Activity gameAct;
    /**
     * Merged config: entries from the IMPL xml, overwritten by the plugin xml on duplicate keys.
     * Null before initSuperConfigs runs or when the IMPL parse yields null.
     */
    private Map<String, String> sdkConfigData;
    /**
     * The concrete implementation; null when SDK_IMPL_NAME is empty, and most forwarding methods
     * then do nothing.
     */
    private IKWSdk ikwSdk;
    /**
     * Defaults to false. Set true only when an init call fails before reaching the implementation,
     * after which login, collectData and pay refuse to run until a later init resets it.
     */
    private boolean initFail;
    /**
     * 9665支付结果回调，因为外置支付回来后仍需要执行支付回调
     */
    public K9PayCallback payCallback;

    public static K9Sdk getInstance() {
        // The unlocked check keeps the common path lock-free; the second check inside the lock
        // stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (K9Sdk.class) {
                if (instance == null) {
                    instance = new K9Sdk();
                }
            }
        }
        return instance;
    }

    /**
     * @param name 数据名称
     * @return sdk的xml数据
     */
    public String getDataName(String name) {
        // Returns null instead of throwing when configs are not loaded yet.
        return sdkConfigData != null ? sdkConfigData.get(name) : null;
    }

    public void initSuperConfigs(Context context) {
        sdkConfigData = SuperXmlParseTool.parseAssetsSdkXml(context, SuperSdkConfig.IMPL_SDK_PLUGIN_XML);
        Map<String, String> pluginData = SuperXmlParseTool.parseAssetsSdkXml(context, SuperSdkConfig.SDK_PLUGIN_XML_NAME);
        // Merges only when both parses succeed; if only the plugin map parsed, its entries are
        // dropped.
        if (sdkConfigData != null && pluginData != null) {
            sdkConfigData.putAll(pluginData);
        }
        String sdkImplName = getDataName(SuperSdkConfig.SDK_IMPL_NAME);
        if (!TextUtils.isEmpty(sdkImplName)) {
            // Passes the config key to ComponentFactory; the name read above only decides whether
            // to call it.
            ikwSdk = (IKWSdk) ComponentFactory.initComponentNoAct(SuperSdkConfig.SDK_IMPL_NAME);
        }
    }

    @Override
    public void applicationOncreate(Application app) {
        if (ikwSdk != null) {
            ikwSdk.applicationOncreate(app);
        }
    }

    @Override
    public synchronized void noSplashActInit(final Activity act, final K9InitCallback initCallback) {
        // Delegates with useSplash false, so the implementation's noSplashActInit is used rather
        // than its init.
        noSplashActInit(act, initCallback, false);
    }

    private void noSplashActInit(final Activity act, final K9InitCallback initCallback, final boolean useSplash) {
        // Requires onCreate (or an earlier successful init) to have set gameAct; otherwise it
        // fails with a message and initFail then blocks login and pay.
        if (gameAct == null) {
            initFail = true;
            initCallback.onInitFail("请先执行：K9Sdk.getInstance().onCreate();");
        } else {
            initFail = false;
            gameAct = act;
            // Type "9665" skips the remote begin-info step; every other type goes through rhInit
            // first.
            if (is9665Sdk()) {
                judgeInit(act, initCallback, useSplash);
            } else {
                rhInit(act, initCallback, useSplash);
            }
        }
    }

    private void judgeInit(Activity act, K9InitCallback initCallback, boolean useSplash) {
        // With no implementation, neither callback method is ever called.
        if (ikwSdk != null) {
            if (useSplash) {
                ikwSdk.init(act, initCallback);
            } else {
                ikwSdk.noSplashActInit(act, initCallback);
            }
        }
    }

    private void rhInit(final Activity act, final K9InitCallback initCallback, final boolean useSplash) {
        SuperDeviceUtil.judgeSendDeviceMsg(act);
        String specialid = getDataName(SuperSdkConfig.RH_GAME_ID);
        // Without the RH_GAME_ID entry, init fails at once and no request is sent.
        if (TextUtils.isEmpty(specialid)) {
            initFail = true;
            initCallback.onInitFail("未在assets下配置kw9665_plugin_sdk.xml中的：id");
            return;
        }
        String signParams = SuperParamsUtil.create().sign().addParams("version", getDataName(SuperSdkConfig.VERSION_NAME)).getHttpParams();
        // Both outcomes can lead to judgeInit, so a network failure never blocks init.
        HttpUtil.post(act, "http://api.paysdk.example/apiv1/other/begin_info.html", signParams, new HttpResultCallback() {
            @Override
            public void onSuccess(String result) {
                // On success, init continues only when SuperUpdateDeal invokes next() after
                // handling the response.
                SuperUpdateDeal updateDeal = new SuperUpdateDeal(new ContinueInitCallback() {
                    @Override
                    public void next() {
                        K9Sdk.this.judgeInit(act, initCallback, useSplash);
                    }
                });
                updateDeal.deal(result);
            }

            @Override
            public void onFail(String msg) {
                K9Sdk.this.judgeInit(act, initCallback, useSplash);
            }
        });
    }

    @Override
    public synchronized void init(final Activity act, final K9InitCallback initCallback) {
        // Same gate as noSplashActInit, but the 9665 path calls the implementation's init and the
        // other path passes useSplash true.
        if (gameAct == null) {
            initFail = true;
            initCallback.onInitFail("请先执行：K9Sdk.getInstance().onCreate();");
        } else {
            initFail = false;
            gameAct = act;
            if (is9665Sdk()) {
                if (ikwSdk != null) {
                    ikwSdk.init(act, initCallback);
                }
            } else {
                rhInit(act, initCallback, true);
            }
        }
    }

    public boolean is9665Sdk() {
        // The literal is the receiver of equals, so a missing entry or missing config counts as
        // non-9665 without a null check.
        return "9665".equals(getDataName(SuperSdkConfig.SDK_TYPE));
    }

    public Activity getContext() {
        return gameAct;
    }

    @Override
    public synchronized void login(final Activity act, final K9LoginCallback loginCallback) {
        // When init failed, a toast is shown and loginCallback is never called.
        if (initFail) {
            Toast.makeText(act, "sdk尚未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ikwSdk != null) {
            // Wraps the caller's callback so success can be held back for server verification.
            ikwSdk.login(act, new K9LoginCallback() {
                @Override
                public void onSwitchAccount() {
                    loginCallback.onSwitchAccount();
                }

                @Override
                public void onLoginSuccess(K9LoginResult loginResult) {
                    //非9665的sdk，需先通过checkLogin中的接口校验登录信息，再向外回调登录成功信息
                    if (K9Sdk.getInstance().is9665Sdk()) {
                        loginCallback.onLoginSuccess(loginResult);
                    } else {
                        // For non-9665 types, success reaches the game only after checkLogin
                        // confirms it with the server.
                        K9Sdk.this.checkLogin(act, loginResult, loginCallback);
                    }
                }

                @Override
                public void onLoginFail(String msg) {
                    loginCallback.onLoginFail(msg);
                }
            });
        }
    }

    /**
     * 请求服务器进行用户登录校验
     */
    private void checkLogin(final Activity act, K9LoginResult loginResult, final K9LoginCallback loginCallback) {
        String signParams = SuperParamsUtil.create().addParams("channelUserID", loginResult.getUserId())
                .sign().addParams("channelUserName", loginResult.getUserName()).addParams("extension", loginResult.getOther()).getHttpParams();
        HttpUtil.post(act, "http://api.paysdk.example/apiv1/mber/login.html", signParams, new HttpResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A response {"code":1,"data":{...}} stores the login info and reports
                    // success. Any other code reports failure with the server's msg. Malformed
                    // JSON or a missing key throws JSONException, which reports a failure.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject info = jsonObject.getJSONObject("data");
                        String name = info.getString("name");
                        String token = info.getString("token");
                        String userid = info.getString("userid");
                        String openid = info.getString("openid");
                        // Stored as [userid, name, token, openid]; collectData and rhPay read
                        // indices 0, 1 and 3 of SP.getLoginInfo, so this order must stay in step
                        // with them.
                        SP.saveLoginInfo(act, new String[]{userid, name, token, openid});
                        loginCallback.onLoginSuccess(new K9LoginResult(name, openid, token, ""));
                    } else {
                        loginCallback.onLoginFail("登录认证失败：" + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    loginCallback.onLoginFail("登录认证失败:" + "JSONException");
                }
            }

            @Override
            public void onFail(String msg) {
                loginCallback.onLoginFail("登录认证失败：" + msg);
            }
        });
    }

    @Override
    public void loginOut() {
        if (ikwSdk != null) {
            ikwSdk.loginOut();
        }
    }

    @Override
    public synchronized void collectData(final Activity act, final K9RoleParams kwRoleInfo, final Boolean isCreateRole) {
        if (initFail) {
            Toast.makeText(act, "sdk尚未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        // The 9665 path forwards directly; other types report the role to the server first, using
        // the stored login info.
        if (is9665Sdk()) {
            if (ikwSdk != null) {
                ikwSdk.collectData(act, kwRoleInfo, isCreateRole);
            }
        } else {
            String[] loginInfo = SP.getLoginInfo(act);
            String httpParams = SuperParamsUtil.create().sign().addParams("userID", loginInfo[0]).addParams("openid", loginInfo[3])
                    .addParams("roleID", kwRoleInfo.getRoleId()).addParams("type", isCreateRole ? "1" : "2").addParams("roleName", kwRoleInfo.getRoleName())
                    .addParams("serverID", kwRoleInfo.getServerId()).addParams("serverName", kwRoleInfo.getServerName()).addParams("rolelevel", kwRoleInfo.getRoleLevel())
                    .addParams("balance", kwRoleInfo.getBalance()).addParams("vip", kwRoleInfo.getVip()).addParams("partyName", kwRoleInfo.getPartyName())
                    .getHttpParams();
            // Both outcomes forward to the implementation, so a failed report never stops role
            // data from reaching it.
            HttpUtil.post(null, "http://api.paysdk.example/apiv1/mber/get_roleinfo.html", httpParams, new HttpResultCallback() {
                @Override
                public void onSuccess(String result) {
                    if (K9Sdk.this.ikwSdk != null) {
                        K9Sdk.this.ikwSdk.collectData(act, kwRoleInfo, isCreateRole);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (K9Sdk.this.ikwSdk != null) {
                        K9Sdk.this.ikwSdk.collectData(act, kwRoleInfo, isCreateRole);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void pay(final Activity act, final K9PayParams kwPayParams, final K9PayCallback payCallback) {
        // Checks run in order (init state, null params, empty product name, price, buy count), and
        // the first failure reports onPayFail and returns. For example, price 0 with buyNum 1
        // fails with the price message.
        if (initFail) {
            payCallback.onPayFail("sdk尚未初始化");
            return;
        }
        if (kwPayParams == null) {
            payCallback.onPayFail("支付参数不可为null");
            return;
        }
        if (TextUtils.isEmpty(kwPayParams.getProductName())) {
            payCallback.onPayFail("商品名称，如：10元宝，一袋钻石，不可为空");
            return;
        }
        if (kwPayParams.getPrice() <= 0) {
            payCallback.onPayFail("支付价格，单位：分，需大于0");
            return;
        }
        if (kwPayParams.getBuyNum() <= 0) {
            payCallback.onPayFail("购买数量，一般都是1");
            return;
        }
        if (is9665Sdk()) {
            if (ikwSdk != null) {
                ikwSdk.pay(act, kwPayParams, payCallback);
            }
        } else {
            // Non-9665 types first ask the server which payment route to use.
            rhPay(act, kwPayParams, payCallback);
        }
    }

    private void rhPay(final Activity act, final K9PayParams payParams, final K9PayCallback payCallback) {
        String[] loginInfo = SP.getLoginInfo(act);
        String httpParams = SuperParamsUtil.create().addParams("money", String.valueOf(payParams.getPrice()))
                .addParams("userID", loginInfo[0]).addParams("openid", loginInfo[3]).sign()
                .addParams("cpOrderID", payParams.getGameOrderId()).addParams("productName", payParams.getProductName())
                .addParams("productBody", payParams.getShowGoodsName()).addParams("username", loginInfo[1])
                .addParams("roleID", payParams.getRoleId()).addParams("roleName", payParams.getRoleName())
                .addParams("serverID", payParams.getServerId()).addParams("serverName", payParams.getServerName())
                .addParams("ext", payParams.getExtension())
                .getHttpParams();
        HttpUtil.post(act, "http://api.paysdk.example/apiv1/order/select_payment.html", httpParams, new HttpResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 1 means internal payment: the server's orderID replaces the game order
                    // id in the caller's own payParams object before the implementation's pay
                    // runs.
                    if (1 == code) {//说明需要走内部支付
                        if (K9Sdk.this.ikwSdk != null) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            payParams.setGameOrderId(jsonObject1.getString("orderID"));
                            K9Sdk.this.ikwSdk.pay(act, payParams, payCallback);
                        }
                    } else if (2 == code) {//需要走外置支付
                        // Code 2 means web payment: the callback is stored on the singleton and
                        // HFShow opens with pay_url; no result is reported here.
                        K9Sdk.this.payCallback = payCallback;
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Intent intent = new Intent(act, HFShow.class);
                        intent.putExtra("webPayUrl", jsonObject1.getString("pay_url"));
                        act.startActivity(intent);
                    } else {
                        payCallback.onPayFail(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    payCallback.onPayFail("JSONException");
                }
            }

            @Override
            public void onFail(String msg) {
                // Network failures report a fixed message, and the transport's msg is dropped.
                payCallback.onPayFail("验证支付失败！");
            }
        });
    }

    @Override
    public void showExitGameDlg(final Activity act, K9GameExitCallback gameExitCallback) {
        if (initFail) {
            // After a failed init, SuperTestOperate shows the exit dialog instead of the
            // implementation.
            new SuperTestOperate(act, "", false).exitTest(act, gameExitCallback);
        } else if (ikwSdk != null) {
            ikwSdk.showExitGameDlg(act, gameExitCallback);
        }
    }

    @Override
    public void onCreate(Activity act) {
        // Sets the activity that init and noSplashActInit require, so this must run before either.
        gameAct = act;//虽然已经在初始化方法中赋值了,但这里通常会早一步被调用..没有先调用初始化都给赋值
        if (ikwSdk != null) {
            ikwSdk.onCreate(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        // Like the lifecycle forwarders below, this passes the event on and does nothing when no
        // implementation exists.
        if (ikwSdk != null) {
            ikwSdk.onPause(act);
        }
    }

    @Override
    public void onResume(Activity act) {
        if (ikwSdk != null) {
            ikwSdk.onResume(act);
        }
    }

    @Override
    public void onRestart(Activity act) {
        if (ikwSdk != null) {
            ikwSdk.onRestart(act);
        }
    }

    @Override
    public void onNewIntent(Activity act, Intent newIntent) {
        if (ikwSdk != null) {
            ikwSdk.onNewIntent(act, newIntent);
        }
    }

    @Override
    public void onStop(Activity act) {
        if (ikwSdk != null) {
            ikwSdk.onStop(act);
        }
    }

    @Override
    public void onDestroy(Activity act) {
        if (ikwSdk != null) {
            ikwSdk.onDestroy(act);
        }
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (ikwSdk != null) {
            ikwSdk.onActivityResult(act, requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart(Activity act) {
        if (ikwSdk != null) {
            ikwSdk.onStart(act);
        }
    }

    @Override
    public void sdkDestroy() {
        if (ikwSdk != null) {
            ikwSdk.sdkDestroy();
        }
    }

    @Override
    public String getDeviceInfo() {
        // Cached under "superDevice": the first call asks the implementation, falls back to
        // "no_device_info", and stores the result. Later calls return the stored value without
        // asking again.
        String device = SP.getString(getContext(), "superDevice");
        if (TextUtils.isEmpty(device)) {
            if (ikwSdk != null) {
                device = ikwSdk.getDeviceInfo();
            }
            if (TextUtils.isEmpty(device)) {
                device = "no_device_info";
            }
            SP.put(getContext(), "superDevice", device);
        }
        return device;
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        if (ikwSdk != null) {
            ikwSdk.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        // Activity-level changes go to the implementation; Application-level changes reach only
        // K9Application's proxy listener.
        if (ikwSdk != null) {
            ikwSdk.onConfigurationChanged(act, newConfig);
        }
    }
}
