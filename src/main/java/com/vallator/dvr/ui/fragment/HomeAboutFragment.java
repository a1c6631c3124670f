/*
 * Hosts the about tab: it inflates a layout with two rows and binds their clicks, opening app
 * settings for one row and the about screen for the other. ButterKnife binds the view in
 * onCreateView and releases it in onDestroyView. Each resume reapplies AutoSize density scaling
 * before the fragment itself resumes.
 */
package com.vallator.dvr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.activity.AboutActivity;
import com.vallator.dvr.ui.activity.AppSettingActivity;

import me.jessyan.autosize.AutoSizeCompat;

public class HomeAboutFragment extends BaseFragment {

    public static HomeAboutFragment newInstance() {
        return new HomeAboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_about, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void onResume() {
        // This runs on every resume, before super.onResume, first on the global resources and then
        // on these resources with a width-based size of 750.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        AutoSizeCompat.autoConvertDensity(super.getResources(), 750, true);//如果没有自定义需求用这个方法
        super.onResume();
    }

    @OnClick({R.id.ll_setting_, R.id.ll_about_})
    public void onViewClicked(View view) {
        // Only the two bound ids reach this switch. Each one starts its activity from the hosting
        // activity, and any other id does nothing.
        switch (view.getId()) {
            case R.id.ll_setting_:
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case R.id.ll_about_:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
}
