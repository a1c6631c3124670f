/*
 * Loading prompt: setup fills in the loading message, and setButtonText adds a button that closes
 * the dialog.
 */
package com.vallator.dvr.ui.widget.Dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.vallator.dvr.R;

/**
 * 等待提示，按钮关闭对话框。
 */
public class LoadingDialog extends AlertDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public void setup() {
        setMessage(getContext().getString(R.string.widget_loading));
    }

    public void setButtonText(String text) {
        // Calling this again replaces the negative button's text.
        setButton(BUTTON_NEGATIVE, text, (OnClickListener) null);
    }
}
