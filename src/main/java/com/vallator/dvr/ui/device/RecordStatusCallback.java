/*
 * Checks the device's recording state before a setting is applied. It reads the record status and
 * mode values from the key=value reply and stores the mode in activity.recordMode. In standby it
 * calls activity.applySetting at once; otherwise it stops recording and leaves applySetting to
 * RecordStatusRetryCallback. A network error shows a failure toast.
 */
package com.vallator.dvr.ui.device;

import android.util.Log;
import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;

import okhttp3.Call;

class RecordStatusCallback extends StringCallback {
    /**
     * activity and status are read later by RecordStatusRetryCallback, and status goes unchanged
     * to applySetting.
     */
    final DvrSettingActivity activity;
    final int status;

    RecordStatusCallback(DvrSettingActivity activity, int status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onResponse(String response) {
        if (response.contains(WifiCodes.SUCCESS)) {
            String recordStatus = "";
            // If the record key is absent, recordStatus stays empty and the stop branch is taken.
            String[] responseArray = response.split("Camera.Preview.MJPEG.status.record=");
            if (responseArray.length > 1) {
                // 使用换行符作为切分字符串的标记
                String newLine = System.getProperty("line.separator");
                String[] splitArray = responseArray[1].split(newLine);
                if (splitArray.length > 0) {
                    recordStatus = splitArray[0];
                }
            }
            String[] modeArray = response.split("Camera.Preview.MJPEG.status.mode=");
            if (modeArray.length > 1) {
                // recordMode is only overwritten when the mode key is present; otherwise it keeps
                // its earlier value.
                activity.recordMode = modeArray[1].split("\n")[0];
            }
            Log.i("DvrSettingActivity", "onResponse: mRecordStatus---" + recordStatus);
            // The match uses contains, so any value that includes "Standby" skips the
            // stop-recording step.
            if (recordStatus.contains("Standby")) {
                activity.applySetting(activity.recordMode, status);
            } else {
                WifiApi.getInstance().stopRecording(activity, new RecordStatusRetryCallback(this));
            }
        } else {
            Log.i("DvrSettingActivity", "onResponse1274: 机器在录像状态");
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        Log.i("DvrSettingActivity", "setting: 获取录影状态---" + e.getMessage());
        ToastUtils.show(activity, activity.getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
    }
}
