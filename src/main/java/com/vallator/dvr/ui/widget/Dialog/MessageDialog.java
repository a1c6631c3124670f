/*
 * AlertDialog with two uses: a password prompt that reports through DialogListener, or a plain
 * titled message with no buttons.
 */
package com.vallator.dvr.ui.widget.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.vallator.dvr.R;

/**
 * 输入车机 Wi-Fi 密码，或显示等待提示。
 */
public class MessageDialog extends AlertDialog {

    public interface DialogListener {
        void onInput(String ssid, String password);

        void onCancel();
    }

    public MessageDialog(Context context, DialogListener listener) {
        // Starts with an empty field.
        this(context, null, false, listener);
    }

    // 密码输入框预填 password
    public MessageDialog(Context context, String password, boolean prefill, final DialogListener listener) {
        super(context);
        final EditText edit = new EditText(context);
        edit.setText(password);
        setTitle(R.string.dvr_wifi_password);
        setView(edit);
        // ssid is always null here; only the typed password is reported.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> listener.onInput(null, edit.getText().toString()));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> listener.onCancel());
    }

    // 等待提示，由调用方关闭
    public MessageDialog(Context context, String title, String message, int seconds, DialogListener listener) {
        // With no buttons it closes by a back press or by the caller's dismiss.
        super(context);
        setTitle(title);
        setMessage(message);
    }
}
