/*
 * Bare spinner progress dialog with no message; the user cannot cancel it.
 */
package com.k9.loadingview;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 简单加载框：只转圈，不可取消（网络请求时使用）
 */
public class SLoadingDlg extends ProgressDialog {

    public SLoadingDlg(Activity act) {
        super(act, 0);
        setCancelable(false);
    }
}
