/*
 * Shows the bundled agreement page in a WebView whose scripts can call into AgreementBridge.
 */
package com.vallator.dvr.ui.activity;

import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.agreement.AgreementBridge;

/**
 * 协议页：页面里的两个链接经AgreementBridge打开隐私政策和用户服务协议
 */
public class AgreementActivity extends BaseActivity {
    @Bind(R.id.web_view)
    WebView webView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.dvr_agreement));
        setLeftButton(0, null, true, v -> onBackPressed());
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as the object agreement, with the two localized page titles. It
        // is added before loadUrl so the page finds it when it runs.
        webView.addJavascriptInterface(new AgreementBridge(this, getString(R.string.privacy_title), getString(R.string.user_service_title)), "agreement");
        webView.loadUrl("file:///android_asset/agreement.html");
    }
}
