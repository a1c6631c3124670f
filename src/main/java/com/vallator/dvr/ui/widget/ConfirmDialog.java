/*
 * Yes/no dialog whose two buttons report to a ConfirmListener, passing along the stored key.
 */
package com.vallator.dvr.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 二次确认：确定回调 onConfirm(key)，取消回调 onCancel，之后关闭。
 */
public class ConfirmDialog extends AlertDialog {
    private String key;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm(String key);

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context);
        // key and listener are read at click time, so set them before the dialog is shown; a click
        // with no listener set throws NullPointerException.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> listener.onConfirm(key));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> listener.onCancel());
    }

    public void setConfirmKey(String key) {
        this.key = key;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
