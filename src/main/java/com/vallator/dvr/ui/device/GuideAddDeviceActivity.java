/*
 * A two-page guide for adding a device. initData builds a GuideItem and a GuideFragment for each
 * page, and initView passes both lists to GuidePagerAdapter, so the lists must be filled before
 * initView runs. A single button moves from the wiring page to the Wi-Fi page, then opens the
 * system Wi-Fi settings and closes the guide. A page-change listener keeps the button label in
 * step with whichever page is shown, whether the user swipes or taps.
 */
package com.vallator.dvr.ui.device;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.GuidePagerAdapter;
import com.vallator.dvr.bean.GuideItem;
import com.vallator.dvr.ui.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导添加设备的界面，连接设备和WiFi
 */
public class GuideAddDeviceActivity extends BaseActivity {
    /**
     * Both views are null until ButterKnife.bind runs in initLayout.
     */
    @Bind(R.id.mViewPager)
    ViewPager mViewPager;
    @Bind(R.id.tv_next)
    TextView tvNext;

    //多个页面
    private List<GuideItem> pageItems;
    //多个fragment
    private List<GuideFragment> pageFragments;


    @Override
    protected void initData() {
        // The two lists run in parallel: entry i of pageItems is the data shown by entry i of
        // pageFragments.
        pageItems = new ArrayList<>();
        pageFragments = new ArrayList<>();

        //第一页
        GuideItem guideItem = new GuideItem();
        guideItem.setTitle(getResources().getString(R.string.xhf_guide_installation));
        guideItem.setImageRes(R.drawable.ic_guide_image_wiring);
        // The first page shows only a title and an image, so its description and hint are empty
        // strings.
        guideItem.setDescription("");
        guideItem.setHint("");
        pageItems.add(guideItem);
        GuideFragment page0Fragment = new GuideFragment(this,guideItem);
        pageFragments.add(page0Fragment);

        //第二页
        GuideItem guideItem2 = new GuideItem();
        guideItem2.setImageRes(R.drawable.ic_guide_image_wifi);
        guideItem2.setDescription(getResources().getString(R.string.xhf_guide_connect_WIFI2));
        guideItem2.setHint(getResources().getString(R.string.xhf_guide_connect_WIFI3));
        guideItem2.setTitle(getResources().getString(R.string.xhf_guide_connect_WIFI));
        pageItems.add(guideItem2);
        GuideFragment page1Fragment = new GuideFragment(this,guideItem2);
        pageFragments.add(page1Fragment);
    }

    @Override
    protected void initView() {
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this,pageItems,pageFragments,getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // Position 0 gets the "next step" label and any other position gets the Wi-Fi label; with
        // two pages, that other position is page 1.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    tvNext.setText(getResources().getString(R.string.xhf_next_step));
                }else{
                    tvNext.setText(getResources().getString(R.string.xhf_connect_WIFI));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_guide_add_device);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.tv_next)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // On page 0 the button only advances the pager, and the listener above then
                // relabels the button; on any other page it leaves the app.
                if(mViewPager.getCurrentItem() == 0){
                    mViewPager.setCurrentItem(1);
                }else{
                    //跳转到WIFI设置界面
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    // Finishing here means Back from the Wi-Fi settings screen does not return to
                    // this guide.
                    finish();
                }
                break;
        }
    }
}
