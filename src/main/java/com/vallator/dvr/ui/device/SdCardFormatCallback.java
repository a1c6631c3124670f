/*
 * Runs after the device answers the "v10000:" command; the reply's content is not checked. It
 * uploads callback.fileName to the device and posts each progress value to the activity's handler.
 * When progress reaches 100 it sends command "1", whose reply UpgradeCommandCallback handles. On a
 * network error it shows a toast and closes the progress dialog.
 */
package com.vallator.dvr.ui.device;

import android.os.Message;
import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;

import okhttp3.Call;

class SdCardFormatCallback extends StringCallback {
    final SdCardStatusCallback callback;

    SdCardFormatCallback(SdCardStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // Each progress update posts message 33 to the activity handler; command "1" goes out
        // once, when the upload reaches 100.
        WifiApi.getInstance().uploadFile(callback.fileName, callback.activity, progress -> {
            Message message = new Message();
            // The handler receives the progress value as obj, and 33 tells it what kind of message
            // this is.
            message.obj = progress;
            message.what = 33;
            callback.activity.handler.sendMessage(message);
            if (progress == 100) {
                WifiApi.getInstance().sendCommand(callback.activity, "1", new UpgradeCommandCallback(this));
            }
        });
    }

    @Override
    public void onError(Call call, Exception e) {
        ToastUtils.show(callback.activity, callback.activity.getString(R.string.dvr_file_update_faild), Toast.LENGTH_SHORT);
        // Closes the dialog that SdCardStatusCallback opened before sending "v10000:".
        callback.activity.progressDialog.dismiss();
    }
}
