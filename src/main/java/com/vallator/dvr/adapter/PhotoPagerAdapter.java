/*
 * Backs a photo pager with the file list it is given and records which fragment sits at each
 * position. instantiateItem and destroyItem keep that record in step with the pages the pager
 * holds, and getFragment hands out the live page.
 */
package com.vallator.dvr.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.vallator.dvr.ui.fragment.PhotoViewFragment;

import java.util.List;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

/**
 * 一个文件一页 PhotoViewFragment；notifyDataSetChanged 时只重建文件已变的页。
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private final List<FileBrowser> files;
    private final SparseArray<PhotoViewFragment> pages = new SparseArray<>();

    public PhotoPagerAdapter(FragmentManager fm, List<FileBrowser> files) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(files.get(position).filePath);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        pages.put(position, (PhotoViewFragment) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        pages.remove(position);
        super.destroyItem(container, position, page);
    }

    // 删除后位置上的文件变了就重建该页，否则保留（保留切换的摄像头）
    @Override
    public int getItemPosition(Object page) {
        // Example: the files are a, b, c and b is deleted, leaving a, c. Page 0 still shows a and
        // stays. Page 1 held b but c is now there, and page 2 is past the end, so both are
        // rebuilt. The page is found by reference in pages.
        int position = pages.keyAt(pages.indexOfValue((PhotoViewFragment) page));
        return position < files.size() && files.get(position).filePath.equals(((PhotoViewFragment) page).getPath()) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * Returns null for a position that has no live page.
     */
    public PhotoViewFragment getFragment(int position) {
        return pages.get(position);
    }
}
