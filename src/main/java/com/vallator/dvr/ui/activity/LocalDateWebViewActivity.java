/*
 * Loads a bundled HTML page chosen by the type extra and titled with the title extra.
 */
package com.vallator.dvr.ui.activity;

import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;

/**
 * 本地协议页面：type 1 隐私政策，0 用户服务协议
 */
public class LocalDateWebViewActivity extends BaseActivity {
    @Bind(R.id.web_view)
    WebView webView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        // A missing title extra gives null, which the TextView shows as empty.
        initTitleBar(true, getIntent().getStringExtra("title"));
        setLeftButton(0, null, true, v -> onBackPressed());
        // A missing type defaults to 0, and any value other than 1 loads user_service.html.
        String page = getIntent().getIntExtra("type", 0) == 1 ? "privacy" : "user_service";
        webView.loadUrl("file:///android_asset/" + page + ".html");
    }
}
