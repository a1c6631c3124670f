/*
 * Screen for motion detection and firmware upgrade. initView prepares a horizontal progress dialog
 * running from 0 to 100 and picks the MotionDetect item from the menu file. Clicks start device
 * requests whose callbacks are given this activity, and the package-private members are the state
 * those callers share.
 */
package com.vallator.dvr.ui.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.bean.SettingItem;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.utils.SettingLoader;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 移动侦测设置（先查录像状态）和固件升级，结果由各回调报告
 */
public class DvrSettingActivity extends BaseActivity {
    String recordMode;
    ProgressDialog progressDialog;
    // 33: 上传进度（百分比）
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 33) {
                progressDialog.setProgress((Integer) msg.obj);
            }
        }
    };
    private SettingItem motionItem;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dvr_setting);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.dvr_more_settings));
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // If several items carry the MotionDetect key, the last one is kept.
        for (SettingItem item : SettingLoader.loadSettings(this, AppConstants.MENU_FILE)) {
            if ("MotionDetect".equals(item.getKey())) {
                motionItem = item;
            }
        }
    }

    // 先 show 再置 0：不在显示中的进度框只在首次 onCreate 时应用进度，复用时会停在上次的 100
    void showProgressDialog() {
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    // status 为所选选项的序号
    void applySetting(String mode, int status) {
        // Options keep insertion order, so the index matches the label row shown in the motion
        // dialog. For example, with options added as off, low and high, status 2 sends the key
        // added third.
        String value = new ArrayList<>(motionItem.getOptions().keySet()).get(status);
        WifiApi.getInstance().setParam(this, motionItem.getKey(), value, new StringCallback() {
            @Override
            public void onResponse(String response) {
                // Success means the reply contains WifiCodes.RESPONSE_OK; a network error counts
                // as a failure.
                showResult(response.contains(WifiCodes.RESPONSE_OK));
            }

            @Override
            public void onError(Call call, Exception e) {
                showResult(false);
            }
        });
    }

    private void showResult(boolean success) {
        ToastUtils.show(this, getString(success ? R.string.rem_modify_car_info_success : R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
    }

    @OnClick({R.id.fr_tv_left, R.id.tv_motion, R.id.tv_upgrade})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                onBackPressed();
                break;
            case R.id.tv_motion:
                // which is passed on to RecordStatusCallback as the option index, and it lines up
                // with the map's key order.
                String[] labels = motionItem.getOptions().values().toArray(new String[0]);
                new AlertDialog.Builder(this).setItems(labels, (dialog, which) ->
                        WifiApi.getInstance().requestDeviceStatus(this, new RecordStatusCallback(this, which))).show();
                break;
            case R.id.tv_upgrade:
                // listFiles gives null when the firmware folder is missing, so both null and empty
                // mean there is nothing to install. Otherwise the first entry returned, in no
                // guaranteed order, is sent on with its size and path.
                File[] files = new File(AppConstants.FIRMWARE_DIR).listFiles();
                if (files == null || files.length == 0) {
                    ToastUtils.show(this, getString(R.string.dvr_no_firmware), Toast.LENGTH_SHORT);
                } else {
                    WifiApi.getInstance().requestDeviceStatus(this, new SdCardStatusCallback(this, files[0].length(), files[0].getPath()));
                }
                break;
        }
    }
}
