/*
 * Shared paths and intent extra names: a DVR folder on external storage with cache and firmware
 * subfolders.
 */
package com.vallator.dvr.constant;

import android.os.Environment;

public class AppConstants {
    /**
     * Computed once, when the class is first loaded.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/DVR";
    public static final String CACHE_DIR = ROOT + "/cache";
    public static final String FIRMWARE_DIR = ROOT + "/firmware";
    // assets 里的设置菜单定义
    public static final String MENU_FILE = "dvr_menu.xml";

    public interface IntentKeys {
        String MENU_NAME = "menu_name";
        String SETTINGS_CONTENT = "settings_content";
    }
}
