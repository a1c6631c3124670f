/*
 * Starts LocalDateWebViewActivity for one of two agreement texts from ordinary Java calls rather
 * than from page script. It passes the bracket-stripped title and a type extra of 1 for privacy or
 * 0 for user service. The String array parameters are never read.
 */
package com.vallator.dvr.agreement;

import android.app.Activity;
import android.content.Intent;

import com.vallator.dvr.ui.activity.LocalDateWebViewActivity;

/**
 * 协议页跳转
 */
public class AgreementLinks {
    //上下文
    private Activity activity;
    private String privacyTitle;
    private String userServiceTitle;

    public AgreementLinks(Activity activity, String privacyTitle, String userServiceTitle) {
        this.activity = activity;
        this.privacyTitle = privacyTitle;
        this.userServiceTitle = userServiceTitle;
    }

    /**
     * Both titles stay null with this constructor. The click methods call replace on them, so
     * those methods need an instance built with the three-argument constructor.
     */
    public AgreementLinks(Activity activity) {
        this.activity = activity;
    }

    public void onPrivacyClick(String[] str) {
        Intent intent = new Intent(activity, LocalDateWebViewActivity.class);
        intent.putExtra("title", privacyTitle.replace("《", "").replace("》", ""));
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    public void onUserServiceClick(String[] str) {
        Intent intent = new Intent(activity, LocalDateWebViewActivity.class);
        intent.putExtra("title", userServiceTitle.replace("《", "").replace("》", ""));
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }
}
