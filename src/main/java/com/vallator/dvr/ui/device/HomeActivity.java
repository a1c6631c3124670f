/*
 * The main screen: three fragments (device, local files, about) sit in a pager that cannot be
 * swiped, and tab clicks in a RadioGroup switch between them. At start it asks for permissions in
 * a chain: storage first, then location, then it checks that GPS is on. A denial at either
 * permission step opens a system settings screen, and the chain stops there. onClickTab swaps the
 * tab icons, then selectTab picks the page and the status-bar style. Each page index is the same
 * in fragmentList, selectTab and updateTabIcons.
 */
package com.vallator.dvr.ui.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.fragment.HomeAboutFragment;
import com.vallator.dvr.ui.fragment.HomeDeviceFragment;
import com.vallator.dvr.ui.fragment.LocalFileFragment;
import com.vallator.dvr.ui.widget.CanSetiingScrollViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    @Bind(R.id.mViewPager)
    CanSetiingScrollViewPager mViewPager;
    @Bind(R.id.mRadioGroup)
    RadioGroup mRadioGroup;

    /**
     * Created in initData just before requestStoragePermission, which uses it.
     */
    private RxPermissions permissionHelper;
    /**
     * The order added in initView sets the page indices: 0 is device, 1 is local files, 2 is
     * about.
     */
    private ArrayList<BaseFragment> fragmentList;

    private HomeDeviceFragment deviceFragment;
    private LocalFileFragment localFragment;
    private HomeAboutFragment aboutFragment;

    /**
     * Only opens the location settings when GPS is off; it does not wait for or check what the
     * user does there.
     */
    private void checkGpsEnabled(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
//返回开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps){
//没有开启--提示
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    private void requestLocationPermission() {
        // If either location permission is missing, both are requested together; RxPermissions
        // emits true only when every requested permission is granted.
        if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || !permissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionHelper.request(Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                if (granted) {
                    checkGpsEnabled();
                } else {
                    // On denial this opens the app's own details page in settings, found through a
                    // "package:" URI.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
        }else {
            checkGpsEnabled();
        }
    }

    private void requestStoragePermission(){
        // Storage is requested on every launch, even when already granted; the result only decides
        // whether the location step runs.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                requestLocationPermission();
            } else {
                Intent intent = new Intent();
                // On denial this opens the overlay-permission settings for this package, and
                // location is never requested.
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION );
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        ImmersionBar.with(this).transparentStatusBar().init();
        ButterKnife.bind(this);
        // Selects the device tab at start, before the permission chain begins.
        selectTab(findViewById(R.id.ll_device));
        // 启动时请求一次权限：存储，然后定位，然后GPS
        permissionHelper = new RxPermissions(this);
        requestStoragePermission();

    }

    @Override
    protected void initView() {
        deviceFragment = HomeDeviceFragment.newInstance();
        aboutFragment = HomeAboutFragment.newInstance();
        localFragment = LocalFileFragment.newInstance();
        fragmentList = new ArrayList<BaseFragment>();
        fragmentList.add(deviceFragment);
        fragmentList.add(localFragment);
        fragmentList.add(aboutFragment);
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // A limit of 2 keeps the two pages beside the current one alive, so with three pages all
        // fragments stay created.
        mViewPager.setOffscreenPageLimit(2);
        //禁止ViewPager滑动切换事件
        mViewPager.setPagingEnabled(false);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_home2);
    }

    /**
     * The view's id picks the selected icon; an id not listed here changes no icons, and selectTab
     * ignores it too.
     */
    public void onClickTab(View view) {
        switch (view.getId()) {
            case R.id.ll_device:
                updateTabIcons(view, R.mipmap.tabar_record_selected);
                break;
            case R.id.ll_local_file:
                updateTabIcons(view, R.mipmap.tabar_local_selected);
                break;
            case R.id.ll_about:
                updateTabIcons(view, R.mipmap.tabar_more_selected);
                break;
        }
        selectTab(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static WifiCodes listener is reset when this screen is destroyed.
        WifiCodes.activeListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateTabIcons(View view, int resId) {
        int childCount = mRadioGroup.getChildCount();
        // Each RadioGroup child must be a LinearLayout with an ImageView at index 0 and a TextView
        // at index 1, or the casts fail. All three tabs are reset to their normal icon, then only
        // the clicked tab gets resId. Every label, the selected one included, ends with the same
        // color.
        for (int i = 0; i < childCount; i++) {
            LinearLayout tab = (LinearLayout) mRadioGroup.getChildAt(i);
            ImageView imageView = (ImageView) tab.getChildAt(0);
            TextView textView = (TextView) tab.getChildAt(1);
            if (i == 0) {
                imageView.setImageResource(R.mipmap.tabar_record_normal);
            } else if (i == 1) {
                imageView.setImageResource(R.mipmap.tabar_local_normal);
            }else if(i==2){
                imageView.setImageResource(R.mipmap.tabar_more_normal);
            }
            textView.setTextColor(Color.parseColor("#282828"));
        }
        LinearLayout linearLayout = (LinearLayout) view;
        ImageView imageView = (ImageView) linearLayout.getChildAt(0);
        imageView.setImageResource(resId);
    }

    private void selectTab(View view){
        switch(view.getId()){
            case R.id.ll_device:
                // Device and local-file tabs show the bars with a transparent status bar; the
                // about tab hides the status bar instead.
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).transparentStatusBar().init();
                // Passing false switches pages at once, without the scroll animation.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.ll_local_file:
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).transparentStatusBar().init();
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.ll_about:
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
                mViewPager.setCurrentItem(2, false);
                break;
        }
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 while fragmentList is still null, that is, before initView fills it.
            if (fragmentList != null) {
                return fragmentList.size();
            } else
                return 0;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
