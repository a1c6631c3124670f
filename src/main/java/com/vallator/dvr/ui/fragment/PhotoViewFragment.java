package com.vallator.dvr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vallator.dvr.BaseFragment;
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

    // 后路
    public void showCameraA(String filePath) {
        show(FileUtils.cameraFile(filePath, 'R'));
    }

    // 前路
    public void showCameraB(String filePath) {
        show(FileUtils.cameraFile(filePath, 'F'));
    }

    // 中路
    public void showCameraC(String filePath) {
        show(FileUtils.cameraFile(filePath, 'M'));
    }
}
