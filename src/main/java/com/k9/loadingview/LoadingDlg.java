/*
 * Spinner progress dialog the user cannot cancel, with a setter for its message text.
 */
package com.k9.loadingview;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框：转圈加提示文字，不可取消
 */
public class LoadingDlg extends ProgressDialog {

    public LoadingDlg(Activity act) {
        super(act, 0);
        setCancelable(false);
    }

    public void setLoadingMsg(String msg) {
        setMessage(msg);
    }
}
