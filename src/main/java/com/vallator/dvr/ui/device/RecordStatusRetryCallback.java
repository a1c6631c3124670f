/*
 * Finishes the stop-recording step that RecordStatusCallback started: a successful reply applies
 * the pending setting, using the mode and status kept by that callback. Any other reply is only
 * logged, and a network error shows a failure toast.
 */
package com.vallator.dvr.ui.device;

import android.util.Log;
import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;

import okhttp3.Call;

class RecordStatusRetryCallback extends StringCallback {

    final RecordStatusCallback callback;

    RecordStatusRetryCallback(RecordStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Log.i("DvrSettingActivity", "onResponse: 1210---" + response);
        if (response.contains(WifiCodes.SUCCESS)) {
            callback.activity.applySetting(callback.activity.recordMode, callback.status);
        } else {
            Log.i("DvrSettingActivity", "onResponse1266: 机器在录像状态");
        }
        // This line is logged after every reply, successful or not.
        Log.i("DvrSettingActivity", "onResponse: 设置为不录像");
    }

    @Override
    public void onError(Call call, Exception e) {
        Log.i("DvrSettingActivity", "onError: 设置为不录像---" + e.getMessage());
        ToastUtils.show(callback.activity, callback.activity.getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
    }
}
