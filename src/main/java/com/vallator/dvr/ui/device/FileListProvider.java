/*
 * Reads the list kept in the shared FileListCache for the device's SD directory; DeviceActivity
 * checks it before opening the viewer.
 */
package com.vallator.dvr.ui.device;

import java.util.List;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.constant.WifiLibManager;
import dvr.oneed.com.ait_wifi_lib.manager.FileListCache;

// 车机 SD 卡的图片列表
public class FileListProvider {
    public static List<FileBrowser> getFileList() {
        return FileListCache.getInstance().getFiles(WifiLibManager.SD_DIR);
    }
}
