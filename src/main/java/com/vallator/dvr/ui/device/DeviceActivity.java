/*
 * Device hub screen. While it exists, DvrApp flags the heartbeat as wanted and holds the intent
 * that started HeartService, and its buttons lead to camera settings, the device's pictures or
 * further settings. initData runs after initLayout has bound the views, and onDestroy undoes what
 * initData set up.
 */
package com.vallator.dvr.ui.device;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.activity.DvrSettingByXMLActivity;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.constant.WifiLibManager;

import okhttp3.Call;

/**
 * 设备页：打开期间保持心跳
 */
public class DeviceActivity extends BaseActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        DvrApp.keepHeartAlive = true;
        // Kept in DvrApp so that the same intent is there to stop the service.
        DvrApp.heartIntent = new Intent(this, HeartService.class);
        startService(DvrApp.heartIntent);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.tab_device));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 先置false，HeartService销毁时就不会关闭所有页面
        DvrApp.keepHeartAlive = false;
        if (DvrApp.heartIntent != null) {
            stopService(DvrApp.heartIntent);
        }
    }

    /**
     * fr_tv_left is wired here through ButterKnife rather than through setLeftButton.
     */
    @OnClick({R.id.fr_tv_left, R.id.tv_camera_settings, R.id.tv_pictures, R.id.tv_more_settings})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                onBackPressed();
                break;
            case R.id.tv_camera_settings:
                // Settings open only after the device answers. Its raw reply goes to
                // DvrSettingByXMLActivity as SETTINGS_CONTENT, together with the menu file name;
                // on an error only a toast appears and nothing opens.
                WifiApi.getInstance().requestDeviceInfo(this, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Intent intent = new Intent(DeviceActivity.this, DvrSettingByXMLActivity.class);
                        intent.putExtra(AppConstants.IntentKeys.MENU_NAME, AppConstants.MENU_FILE);
                        intent.putExtra(AppConstants.IntentKeys.SETTINGS_CONTENT, response);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(DeviceActivity.this, getString(R.string.dvr_connect_fail), Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.tv_pictures:
                // With no cached SD files only a message appears. Otherwise the viewer opens with
                // dir SD_DIR, camera id 0 and position 0.
                if (FileListProvider.getFileList().isEmpty()) {
                    ToastUtils.show(this, getString(R.string.dvr_no_pictures), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(this, ImageDetailsActivity.class);
                    intent.putExtra("dir", WifiLibManager.SD_DIR);
                    intent.putExtra("mCameraId", 0);
                    intent.putExtra("image_position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.tv_more_settings:
                // Opens DvrSettingActivity with no extras.
                startActivity(new Intent(this, DvrSettingActivity.class));
                break;
        }
    }
}
