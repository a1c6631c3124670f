/*
 * Shows an about screen with a title, a back button and the installed version name.
 */
package com.vallator.dvr.ui.activity;

import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.utils.AppUtils;

/**
 * 关于：显示应用版本
 */
public class AboutActivity extends BaseActivity {
    @Bind(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_about);
        // Binding after setContentView lets ButterKnife find tv_version before initViews uses it.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        initTitleBar(true, getString(R.string.xhf_about));
        setLeftButton(0, null, true, v -> onBackPressed());
        // If the version lookup fails, getVersionName returns null and the text ends in "null".
        tvVersion.setText(getString(R.string.dvr_app_version) + " " + AppUtils.getVersionName(this));
    }
}
