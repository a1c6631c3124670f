/*
 * Shows the app settings screen, with the current cache size and a tap target that clears it.
 * loadData adds the sizes of AppConstants.CACHE_DIR and the image_manager_disk_cache folder under
 * the app cache directory, and shows the formatted total. Clearing runs only when both external
 * storage permissions are held. Otherwise a ConfirmDialog asks first, then requests them through
 * RxPermissions. initLayout binds the views and initViews creates rxPermissions, so both must run
 * before loadData or any click.
 */
package com.vallator.dvr.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.ui.widget.ConfirmDialog;
import com.vallator.dvr.utils.CacheUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class AppSettingActivity extends BaseActivity {

    /**
     * Shows the formatted cache total. After a clear it is set to a fixed "0.0KB" rather than
     * measured again.
     */
    @Bind(R.id.tv_cache)
    TextView tv_cache;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    /**
     * Kept in a field so a second tap while the dialog is open can be ignored instead of stacking
     * another dialog.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Created in initViews; the clear-cache click relies on it already existing.
     */
    private RxPermissions rxPermissions;

    @OnClick({R.id.fr_tv_left, R.id.ll_privacy, R.id.ll_clear_cache, R.id.ll_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                onBackPressed();
                break;
            case R.id.ll_privacy:
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("isToOtherActivity", false);
                startActivity(intent);
                break;
            case R.id.ll_clear_cache:

                // Both read and write storage must already be granted; if either is missing, the
                // user goes through the confirm dialog and permission request.
                if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Clears the same two locations whose sizes loadData adds: the app cache
                    // directory, then the cache held by the context.
                    CacheUtils.getInstance().clearCache(AppConstants.CACHE_DIR, false);
                    CacheUtils.getInstance().clearCache(this);
                    tv_cache.setText("0.0KB");
                    ToastUtils.showToast(this, getResources().getString(R.string.xhf_clear_cache_succee), Toast.LENGTH_SHORT);
                } else {
                    // Returns while an earlier dialog is still showing, so repeated taps open only
                    // one.
                    if (confirmDialog != null && confirmDialog.isShowing()) return;
                    confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setMessage(getString(R.string.xhf_open_permission_storage));
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(String message) {
                            // RxPermissions emits a single true only when every requested
                            // permission is granted; one denial yields false.
                            rxPermissions.request(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ).subscribe(isAllGranted -> {
                                // Same clearing steps as the already-granted path, run once the
                                // request succeeds.
                                if (isAllGranted) {
                                    CacheUtils.getInstance().clearCache(AppConstants.CACHE_DIR, false);
                                    CacheUtils.getInstance().clearCache(AppSettingActivity.this);
                                    tv_cache.setText("0.0KB");
                                    ToastUtils.showToast(AppSettingActivity.this, getResources().getString(R.string.xhf_clear_cache_succee), Toast.LENGTH_SHORT);
                                } else {
                                    // 权限被拒绝时跳转到应用详情设置页
                                    Intent intent = new Intent();
                                    // On denial nothing is cleared. Instead this app's system
                                    // details page opens, where the user can grant storage by
                                    // hand.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        tvTitle.setText(R.string.xhf_app_setting);
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void loadData() {
        try {
            // Both sizes come from CacheUtils.getFileSize and are added before formatting. For
            // example, 1024 + 2048 bytes are formatted once as a single 3072-byte total.
            long fileSize = CacheUtils.getInstance().getFileSize(new File(AppConstants.CACHE_DIR));
            long glideSize = CacheUtils.getInstance().getFileSize(new File(getCacheDir() + "/image_manager_disk_cache"));
            String cacheSize = CacheUtils.getInstance().formatSize(fileSize + glideSize);
            tv_cache.setText(cacheSize);
        } catch (Exception e) {
            // Any failure while measuring leaves tv_cache with its layout text.
            e.printStackTrace();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_app_setting);
        ButterKnife.bind(this);
    }

    /**
     * Only calls super; the cache size is not measured again when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
