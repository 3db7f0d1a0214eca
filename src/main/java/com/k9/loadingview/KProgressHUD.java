/*
 * Progress dialog the user cannot cancel, built through a static factory. setStyle can switch it
 * to a horizontal bar before it is shown, and the message and maximum setters pass straight to
 * ProgressDialog.
 */
package com.k9.loadingview;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度加载框，BAR_DETERMINATE 样式显示提示文字和进度，不可取消
 */
public class KProgressHUD extends ProgressDialog {

    private KProgressHUD(Activity act) {
        super(act, 0);
        setCancelable(false);
    }

    public static KProgressHUD create(Activity act) {
        return new KProgressHUD(act);
    }

    /**
     * 需在show之前调用
     */
    public KProgressHUD setStyle(LoadingStyle style) {
        // Any other style, including null, leaves the default spinner.
        if (LoadingStyle.BAR_DETERMINATE == style) {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return this;
    }

    public void setLoadingMsg(String msg) {
        setMessage(msg);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }
}
