/*
 * Lets script in a WebView page open an agreement screen. Each of the two methods marked for
 * JavaScript starts LocalDateWebViewActivity with one of the titles given to the constructor,
 * stripped of its 《 and 》 marks, plus a type extra: 1 for the privacy text and 0 for the user
 * service text.
 */
package com.vallator.dvr.agreement;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.vallator.dvr.ui.activity.LocalDateWebViewActivity;

/**
 * 协议页跳转
 */
public class AgreementBridge {
    //上下文
    private Context context;
    private String privacyTitle;
    private String userServiceTitle;

    public AgreementBridge(Context context, String privacyTitle, String userServiceTitle) {
        this.context = context;
        this.privacyTitle = privacyTitle;
        this.userServiceTitle = userServiceTitle;
    }

    @JavascriptInterface
    public void onPrivacyClick() {
        Intent intent = new Intent(context, LocalDateWebViewActivity.class);
        // Titles must be non-null, because replace is called on them. For example, 《Terms》 is sent
        // as Terms.
        intent.putExtra("title", privacyTitle.replace("《", "").replace("》", ""));
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void onUserServiceClick() {
        Intent intent = new Intent(context, LocalDateWebViewActivity.class);
        intent.putExtra("title", userServiceTitle.replace("《", "").replace("》", ""));
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }
}
