/*
 * Feeds a ready-made list of guide fragments to a ViewPager, one page for each fragment, in list
 * order.
 */
package com.vallator.dvr.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vallator.dvr.bean.GuideItem;
import com.vallator.dvr.ui.fragment.GuideFragment;

import java.util.List;

// 引导页，一页一个 GuideFragment
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private final List<GuideFragment> fragments;

    /**
     * Only fragments is kept, and the list is held rather than copied, so its size at each call
     * sets the page count.
     */
    public GuidePagerAdapter(Context context, List<GuideItem> items, List<GuideFragment> fragments, FragmentManager fm) {
        // Only the visible page is resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
