/*
 * When paging is off, both touch handlers return false without calling super, so the pager neither
 * takes nor handles swipes and they go to its children. setCurrentItem still changes pages.
 */
package com.vallator.dvr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动翻页的 ViewPager。
 */
public class CanSetiingScrollViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    /**
     * Only the XML-inflation constructor is provided.
     */
    public CanSetiingScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
