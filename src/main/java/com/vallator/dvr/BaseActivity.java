/*
 * Base for the app's screens: onCreate calls five empty hooks in a fixed order, and subclasses
 * override only the ones they need. The title-bar helpers look up tv_title and fr_tv_left in the
 * current content view, so they work only after a subclass has called setContentView, usually in
 * initLayout.
 */
package com.vallator.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.vallator.dvr.utils.ToastUtils;

/**
 * 页面基类：onCreate 依次调用 initLayout、initData、initView、initViews、loadData；共用标题栏。
 */
public class BaseActivity extends FragmentActivity {
    protected boolean isSendConnectionExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that the hooks after it can find their views.
        initLayout();
        initData();
        initView();
        initViews();
        loadData();
    }

    protected void initLayout() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    public void initTitleBar(boolean show, String title) {
        setTitleText(title);
        findViewById(R.id.tv_title).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    // 标题栏左侧按钮
    public void setLeftButton(int iconRes, String text, boolean show, View.OnClickListener listener) {
        TextView left = findViewById(R.id.fr_tv_left);
        left.setVisibility(show ? View.VISIBLE : View.GONE);
        // A null text or an icon id of 0 keeps what the view already shows, and an icon is drawn
        // to the left of the text.
        if (text != null) left.setText(text);
        if (iconRes != 0) left.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        left.setOnClickListener(listener);
    }

    public void showToast(String text) {
        ToastUtils.show(this, text, Toast.LENGTH_SHORT);
    }
}
