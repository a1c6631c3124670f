/*
 * Reads the Camera.Menu.SDInfo value from the device's reply to decide whether the file step can
 * go on. "ON", while DvrApp.appInitialized is set, opens a progress dialog and sends "v10000:"
 * plus fileId, handing this object to SdCardFormatCallback. That callback then reads fileName and
 * activity from it. Every other outcome closes the progress dialog, and "OFF", a missing key and
 * network errors also show a toast.
 */
package com.vallator.dvr.ui.device;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;

import okhttp3.Call;

class SdCardStatusCallback extends StringCallback {
    /**
     * These fields are read by SdCardFormatCallback, so they must stay as set here.
     */
    final long fileId;
    final String fileName;
    final DvrSettingActivity activity;

    /**
     * fileId is appended to the "v10000:" command.
     */
    SdCardStatusCallback(DvrSettingActivity activity, long fileId, String fileName) {
        this.activity = activity;
        this.fileId = fileId;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(String response) {
        // Example: "Camera.Menu.SDInfo=ON\nCamera.Menu.X=1" gives "ON" once the rest is split on
        // "\n".
        String[] responseArray = response.split("Camera.Menu.SDInfo=");
        if (responseArray.length > 1) {
            // 使用换行符作为切分字符串的标记
            String[] splitArray = responseArray[1].split("\n");
            if (splitArray.length > 0) {
                String sdStatus = splitArray[0];
                Log.i("DvrSettingActivity", "onResponse: mSDStatus---" + sdStatus);
                // "ON" while appInitialized is false falls to the final else, which closes the
                // dialog without a toast.
                if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("ON") && DvrApp.appInitialized) {
                    activity.showProgressDialog();

                    WifiApi.getInstance().sendCommand(activity, "v10000:" + fileId, new SdCardFormatCallback(this));
                } else if (!TextUtils.isEmpty(sdStatus) && sdStatus.equals("OFF")) {
                    ToastUtils.show(activity, activity.getString(R.string.dvr_no_sd), Toast.LENGTH_LONG);
                    activity.progressDialog.dismiss();
                } else {
                    activity.progressDialog.dismiss();
                }
            } else {
                // Reached when only newlines follow the key: for "...SDInfo=\n", splitting "\n" on
                // "\n" gives an empty array.
                ToastUtils.show(activity, activity.getString(R.string.dvr_file_update_faild), Toast.LENGTH_SHORT);
                activity.progressDialog.dismiss();
            }
        } else {
            // Reached when the reply has no SDInfo key, or nothing follows it.
            ToastUtils.show(activity, activity.getString(R.string.dvr_file_update_faild), Toast.LENGTH_SHORT);
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        Log.i("DvrSettingActivity", "onError: 获取SD卡状态---" + e.getMessage());
        ToastUtils.show(activity, activity.getResources().getString(R.string.dvr_file_update_faild), Toast.LENGTH_SHORT);
        activity.progressDialog.dismiss();
    }
}
