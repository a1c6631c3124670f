/*
 * Builds the device settings list. SettingLoader supplies the items for the menu named in the
 * intent. applyMenuValues then fills each item's value and label from the settings text the device
 * sent, which arrives as another intent extra. initLayout reads both extras and derives the
 * firmware version, so it must run before initViews. While the screen is in the foreground, it is
 * UdpService's stream listener: onResume registers it, starts the service and stream status, and
 * onPause undoes all three. An "sd_format" status passes through messageHandler, which shows a
 * toast and closes the adapter's format dialog.
 */
package com.vallator.dvr.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.SettingAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.bean.SettingItem;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.firmware.FirmwareVersion;
import com.vallator.dvr.ui.device.UdpService;
import com.vallator.dvr.ui.widget.OptionDialog;
import com.vallator.dvr.utils.SettingLoader;
import com.vallator.dvr.utils.ToastUtils;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class DvrSettingByXMLActivity extends BaseActivity implements UdpService.StreamListener {

    /**
     * Message codes for messageHandler; each maps to one toast in handleMessage.
     */
    private static final int MSG_RESET_WIFI_OK = 0;
    private static final int MSG_FORMAT_OK = 1;
    private static final int MSG_FORMAT_FAIL = 2;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Menu name and device settings text, read from the intent in initLayout and consumed in
     * initViews.
     */
    private String menuName;
    private String firmwareVersion;
    private String settingsContent;
    private OptionDialog progressDialog;
    private final String logTag = DvrSettingByXMLActivity.class.getSimpleName();
    private ArrayList<SettingItem> settingItems;
    private SettingAdapter settingAdapter;
    /**
     * Held from onResume to onPause so stopService targets the same service, then set to null so
     * onResume builds a new one.
     */
    private Intent serviceIntent;

    @Override
    protected void loadData() {

    }

    // 根据设备返回的菜单内容填充各设置项的当前值
    private void applyMenuValues() {
        // Finds the first "Camera.Menu.<key>=" in the settings text for each item, and takes the
        // rest of that line as the value. For example, key "Video" in
        // "Camera.Menu.Video=1080P\nCamera.Menu.X=..." gives "1080P". A missing key leaves the
        // split with one part, so the item keeps its defaults.
        for (SettingItem item : settingItems) {
            String[] values = this.settingsContent.split("Camera.Menu." + item.getKey() + "=");
            if (values.length > 1) {
                String value = values[1].split("\n")[0];
                item.setValue(value);
                // The label changes only when the value matches an option key; an unknown value
                // keeps the current label.
                LinkedHashMap<String, String> optionMap = item.getOptions();
                if (optionMap != null) {
                    Set<String> keySet = optionMap.keySet();
                    for (String key : keySet) {
                        if (value.equals(key)) {
                            item.setLabel(optionMap.get(key));
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStreamStatus(String text) {
        // Only texts containing "sd_format" count. "status=0" means success, and any other text,
        // including one without a status, is treated as a failure.
        if (!TextUtils.isEmpty(text) && text.contains("sd_format")) {
            if (text.contains("status=0")) {
                Log.i(logTag, "onStreamStatus: 格式化SD成功");
                // Sent through messageHandler so the toast and the dialog dismissal run on that
                // handler's thread.
                messageHandler.sendEmptyMessage(MSG_FORMAT_OK);
            } else {
                messageHandler.sendEmptyMessage(MSG_FORMAT_FAIL);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_WIFI_OK:
                    ToastUtils.showToast(DvrSettingByXMLActivity.this, getString(R.string.xhf_reset_wifi_ok), Toast.LENGTH_LONG);
                    break;
                case MSG_FORMAT_OK:
                    ToastUtils.showToast(DvrSettingByXMLActivity.this, getResources().getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_LONG);
                    // The adapter is created in initViews; the null check covers a status that
                    // arrives before it exists.
                    if (settingAdapter != null) {
                        settingAdapter.dismissFormatDialog();
                    }
                    break;
                case MSG_FORMAT_FAIL:
                    ToastUtils.showToast(DvrSettingByXMLActivity.this, getResources().getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
                    if (settingAdapter != null) {
                        settingAdapter.dismissFormatDialog();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.dvr_set_title));
        // Values must be applied to the loaded items before FirmwareVersion.buildSettingsList
        // runs, because its result replaces settingItems and becomes the adapter's list.
        settingItems = SettingLoader.loadSettings(this, menuName);
        applyMenuValues();
        settingItems = FirmwareVersion.buildSettingsList(this, settingItems, settingsContent);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.line_shape_20));
        mRecyclerView.addItemDecoration(decoration);
        // Receives the firmware version derived in initLayout from the same settings text.
        settingAdapter = new SettingAdapter(this, settingItems, firmwareVersion);
        mRecyclerView.setAdapter(settingAdapter);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dvr_setting_by_xml);
        ButterKnife.bind(this);
        menuName = getIntent().getStringExtra(AppConstants.IntentKeys.MENU_NAME);
        settingsContent = getIntent().getStringExtra(AppConstants.IntentKeys.SETTINGS_CONTENT);
        // Derived from the settings extra, so that extra must be read first.
        firmwareVersion = FirmwareVersion.getFirmwareVersion(this, settingsContent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the inherited isSendConnectionExit flag once the back press has been handled by
        // super.
        isSendConnectionExit = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.fr_tv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the listener and turns streaming off before stopping the service, so no status
        // reaches a paused screen.
        UdpService.setStreamListener(null);
        UdpService.setStreamEnabled(false);
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
        // Kept in step with onResume, which sets the flag true again.
        DvrApp.settingsActive = false;

        Log.i(logTag, "onPause: setting1357");
        WifiApi.getInstance().stopStreamStatus(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause. The listener is set before startService so the earliest status can
        // already reach this screen.
        DvrApp.settingsActive = true;
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, UdpService.class);
        }
        UdpService.setStreamListener(this);
        startService(serviceIntent);
        WifiApi.getInstance().startStreamStatus(this, null);
    }

}
