/*
 * Shared helpers that measure, format and delete cache folders recursively.
 */
package com.vallator.dvr.utils;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    private static final CacheUtils instance = new CacheUtils();

    public static CacheUtils getInstance() {
        return instance;
    }

    // 文件或目录的总字节数，不存在为 0
    public long getFileSize(File file) {
        File[] files = file.listFiles();
        // listFiles is null for plain files and missing paths; length then gives the file's size,
        // or 0.
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) size += getFileSize(f);
        return size;
    }

    // 如 "3.0KB"、"1.5MB"
    public String formatSize(long size) {
        // Example: 3072 gives 3.0KB and 1572864 gives 1.5MB, while 1048575 stays under the cutoff
        // and rounds to 1024.0KB.
        return size < 1 << 20 ? Math.round(size * 10 / 1024f) / 10f + "KB" : Math.round(size * 10 / 1048576f) / 10f + "MB";
    }

    // 删除目录内容，deleteDir 时连目录一起删
    public void clearCache(String dir, boolean deleteDir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) clearCache(f.getPath(), true);
        }
        if (deleteDir) file.delete();
    }

    // 清除 Glide 的磁盘缓存
    public void clearCache(Context context) {
        // Targets Glide's default disk cache folder and keeps the folder itself.
        clearCache(context.getCacheDir() + "/image_manager_disk_cache", false);
    }
}
