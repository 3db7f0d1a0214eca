/*
 * Runs a runtime-permission flow for phone state and external storage on behalf of a host
 * activity. It finishes that activity with result 66 for success, or -1 when storage is mandatory
 * but refused. showNicePermissWarnDlg can show a one-time notice first, then onCheckPermissions
 * collects the denied permissions and requests them. The host must forward
 * onRequestPermissionsResult and onActivityResult here. A first refusal triggers one more request;
 * a second refusal leads to a settings dialog if storage write is still denied. API 23 activity
 * methods are called by reflection.
 */
package com.obrario.inner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.obrario.gamesdk.plugin.ActivityResultCallback;
import com.obrario.gamesdk.plugin.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 当sdk版本不低于23时，处理动态权限
 */

public class CheckPermissionImpl implements ActivityResultCallback {
    /**
     * Request code for requestPermissions; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private static final int PERMISSON_CODE = 111;
    private static final String TAG = "kwzhpermis";
    private static final String[] needPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Activity act;
    /**
     * When true, a denied storage write permission finishes the activity with -1 instead of 66,
     * and the warning dialogs offer exit instead of close.
     */
    private boolean sdPerMust;
    /**
     * Counts re-requests after a refusal: at 0 one more request is made, and any later refusal
     * goes on to the storage check.
     */
    private int twiceFlag;//二次标记
    private int targetSdkVersion;
    private static final int SETTING_CODE = 222; // 设置权限后返回码


    public CheckPermissionImpl(Activity act) {
        this.act = act;
        // Decides below whether runtime-permission methods are called by reflection or storage is
        // only checked through PermissionChecker.
        targetSdkVersion = act.getApplicationInfo().targetSdkVersion;
        try {
            ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws a NullPointerException here, which the catch turns
            // into false.
            sdPerMust = appInfo.metaData.getBoolean("OBRARIO_SD_PERMISSION_MUST", false);
        } catch (Exception e) {
            sdPerMust = false;
        }
    }

    /**
     * 申请权限
     */
    public void onCheckPermissions() {
        // Below API 23 permissions are granted at install time, so the flow finishes with success
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = findDeniedPermissions(needPermissions);  //获取权限列表
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                requestNeedPermissions(deniedPermissions);
            } else {
                sendResult();
            }
        } else {
            sendResult();
        }
    }

    /**
     * 清新的权限提示弹框
     */
    public void showNicePermissWarnDlg() {
        // The notice appears only when both the device and the app's target are API 23 or later,
        // and storage is mandatory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // perJugdeFirst is set once the user taps the notice's button, so after that the flow
            // skips straight to the check.
            boolean dialogFirstState = Utils.SpUtl.getBoolean(act, "perJugdeFirst", false);
            if (sdPerMust && !dialogFirstState) {
                new AlertDialog.Builder(act).setTitle("温馨提示").setIcon(android.R.drawable.ic_menu_info_details)
                        .setMessage("\n为了您更好的游戏体验和账户安全，\n   \n接下来将会申请一些必备权限！\n").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.SpUtl.put(act, "perJugdeFirst", true);
                        onCheckPermissions();
                    }
                }).setCancelable(false).show();
            } else {
                onCheckPermissions();
            }
        } else {
            onCheckPermissions();
        }
    }

    //唯一校验check，适配各种版本
    protected boolean selfPermissionGranted(String perm) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {//重要！防止23+手机 targetSdkVersion<23时的crash
                try {
                    // choose selfPermissionGranted method by reflect, avoid crash for on method
                    Method checkSelfMethod = Activity.class.getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = Activity.class.getMethod("shouldShowRequestPermissionRationale", String.class);
                    if (((Integer) checkSelfMethod.invoke(act, perm)) != PackageManager.PERMISSION_GRANTED || ((Boolean) shouldShowRequestPermissionRationaleMethod.invoke(act, perm))) {
                        result = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "异常：" + e);
                }
            } else {
                // Apps targeting below API 23 cannot call the runtime check, so the support
                // PermissionChecker decides instead.
                if (PermissionChecker.checkSelfPermission(act, perm) ==
                        PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            }

        }

        return result;
    }

    /**
     * With a target of 23 or more, the denied list is requested by reflection and the answer
     * arrives in onRequestPermissionsResult. Legacy targets cannot request at runtime, so only
     * storage write is checked: granted finishes with success, otherwise the settings dialog is
     * shown. Any reflection error finishes with success.
     */
    protected void requestNeedPermissions(List<String> permissionList) {
        try {
            // choose requestPermissions method by reflect, avoid crash for on method
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                Method method = Activity.class.getMethod("requestPermissions", String[].class, int.class);
                method.invoke(act, permissionList.toArray(new String[permissionList.size()]), PERMISSON_CODE);
            } else {
                if (selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    sendResult();
                } else {//提示用户必备sd卡权限
                    showMissingPermissionDialog();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "requestNeedPermissions:" + e);
            sendResult();
        }
    }

    // 获取权限集中需要申请的权限  唯一方法，适配各种版本
    private List<String> findDeniedPermissions(String[] permissions) {
        // Keeps the order of needPermissions. An empty list means everything is already granted.
        List<String> needRequestPermissonList = new ArrayList<String>();
        // 检查权限
        for (String perm : permissions) {
            if (!selfPermissionGranted(perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_CODE) {
            // Example: storage write is denied on the first answer, so twiceFlag goes from 0 to 1
            // and the still-denied permissions are requested again. If the second answer denies it
            // too, haveSdCardPermission returns false and the settings dialog opens.
            if (haveRefusePermission(grantResults)) {
                if (twiceFlag == 0) {
                    twiceFlag++;
                    onCheckPermissions();
                } else {
                    //1.进行分析，是否包含需要sdcard权限
                    boolean sdcardAllow = haveSdCardPermission(permissions, grantResults);
                    if (!sdcardAllow) {
                        showMissingPermissionDialog();
                    } else {
                        sendResult();
                    }
                }
            } else {
                sendResult();
            }
        }
    }

    private void sendResult() {
        // Finishing waits 100 ms on a Handler for the calling thread's looper. Result code 66
        // tells the caller the flow completed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                act.setResult(66);
                act.finish();
                act.overridePendingTransition(0, 0);
            }
        }, 100);
    }

    /**
     * Finishes at once with -1. It is reached only when storage is mandatory and still denied.
     */
    private void sendRefuseResult() {
        act.setResult(-1);
        act.finish();
        act.overridePendingTransition(0, 0);
    }

    // 是否有被用户拒绝的权限
    protected boolean haveRefusePermission(int[] grantResults) {
        boolean haverefuse = false;
        if (grantResults != null && grantResults.length > 0) {
            // 循环申请的权限
            for (int result : grantResults) {

                if (result != PackageManager.PERMISSION_GRANTED) {
                    haverefuse = true;
                    break;
                }
            }
        }
        return haverefuse;
    }

    //包含存储权限
    private boolean haveSdCardPermission(String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 权限缺失提示，SD卡读写Dialog
     */
    public void showMissingPermissionDialog() {
        // The dialog is not cancelable, so the flow continues only through its settings button or
        // its exit/close button.
        new AlertDialog.Builder(act)
                .setTitle("温馨提示")
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage("缺少'sd卡存储权限'，游戏将无法正常运行，请点击设置前往打开！\n  \n'设置'-->'权限'-->'存储'允许！！！")

                // 前往设置
                .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .setPositiveButton(sdPerMust ? "退出" : "关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sdPerMust) {
                            sendRefuseResult();
                        } else {
                            sendResult();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + act.getPackageName()));
        // The return from the settings screen arrives in onActivityResult under SETTING_CODE,
        // where storage write is checked again.
        act.startActivityForResult(intent, SETTING_CODE);
        act.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SETTING_CODE == requestCode) {
            // Only storage write is re-checked, and the settings screen's own result code is
            // ignored.
            boolean granted = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!granted && sdPerMust) {
                sendRefuseResult();
            } else {
                sendResult();
            }
        }
    }
}
