/*
 * Reaches DvrSettingActivity through the wrapped SdCardFormatCallback and its own callback field.
 * It then uses the activity's progress dialog both as the gate for handling a reply and as the
 * thing it closes.
 */
package com.vallator.dvr.ui.device;

import android.widget.Toast;

import com.vallator.dvr.R;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;

import okhttp3.Call;

/**
 * 命令 "1" 的回复结束升级：提示成功或失败，并关闭进度框。
 */
class UpgradeCommandCallback extends StringCallback {
    final SdCardFormatCallback callback;

    UpgradeCommandCallback(SdCardFormatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        DvrSettingActivity activity = callback.callback.activity;
        // "1" 在进度到 100（相机已确认收到文件）时发出：进度框不在显示或未到 100 时的回复不结束升级
        if (!activity.progressDialog.isShowing() || activity.progressDialog.getProgress() < 100) {
            return;
        }
        // Success is judged only by the reply containing WifiCodes.SUCCESS.
        if (response.contains(WifiCodes.SUCCESS)) {
            ToastUtils.show(activity, activity.getString(R.string.dvr_file_update_success), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(activity, activity.getString(R.string.dvr_file_update_faild), Toast.LENGTH_SHORT);
        }
        activity.progressDialog.dismiss();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Errors take the same path with an empty reply, so the progress gate still decides
        // whether anything happens.
        onResponse("");
    }
}
