/*
 * The path is kept in the argument bundle, and Glide loads it into an ImageView built in
 * onCreateView. Switching cameras only changes what the view shows and updates static state on
 * ImageDetailsActivity.
 */
package com.vallator.dvr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.utils.FileUtils;

/**
 * 全屏显示一张图片；多路照片可切到另一路摄像头的文件。
 */
public class PhotoViewFragment extends BaseFragment {
    private ImageView image;

    public static PhotoViewFragment newInstance(String filePath) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putString("path", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    public String getPath() {
        // Arguments exist only for instances made by newInstance.
        return getArguments().getString("path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        image = new ImageView(getContext());
        show(getPath());
        return image;
    }

    private void show(String path) {
        Glide.with(this).load(path).into(image);
    }

    // 显示某一路的文件：cameraId 记下这一路（下次切换由它决定），切换图标随之
    private void show(String path, int camera, int icon) {
        // The arguments keep the original path, so getPath and PhotoPagerAdapter's check still see
        // the first file, and the page is kept after a switch.
        show(path);
        ImageDetailsActivity.cameraId = camera;
        ImageDetailsActivity.switchView.setImageResource(icon);
    }

    // 后路
    public void showCameraA(String filePath) {
        // Letter R pairs with camera id 2, F with 0 and M with 1.
        show(FileUtils.cameraFile(filePath, 'R'), 2, R.mipmap.icon_rear);
    }

    // 前路
    public void showCameraB(String filePath) {
        show(FileUtils.cameraFile(filePath, 'F'), 0, R.mipmap.icon_front);
    }

    // 中路
    public void showCameraC(String filePath) {
        show(FileUtils.cameraFile(filePath, 'M'), 1, R.mipmap.icon_middle);
    }
}
