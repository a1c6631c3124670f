/*
 * Lists cached file names in a plain ListView built in code and opens ImageDetailsActivity at the
 * tapped row. The list is rebuilt on each onResume, so returning from the viewer shows the cache
 * as it then is.
 */
package com.vallator.dvr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.constant.WifiLibManager;
import dvr.oneed.com.ait_wifi_lib.manager.FileListCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件页：列出已保存的图片，点击全屏查看
 */
public class LocalFileFragment extends BaseFragment {
    private ListView listView;

    public static LocalFileFragment newInstance() {
        return new LocalFileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
            intent.putExtra("image_type", "local");
            // The row index is passed straight through, so it is valid only while the viewer
            // builds its list in the same order.
            intent.putExtra("image_position", position);
            startActivity(intent);
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 与ImageDetailsActivity同样的顺序：先SD_DIR，再LOCAL_DIR
        List<FileBrowser> files = FileListCache.getInstance().getFiles(WifiLibManager.SD_DIR);
        // For example, 3 SD files and 2 local files put the first local file at row 3.
        files.addAll(FileListCache.getInstance().getFiles(WifiLibManager.LOCAL_DIR));
        List<String> names = new ArrayList<>();
        for (FileBrowser file : files) {
            names.add(file.fileName);
        }
        // A new adapter each time replaces the previous rows.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
