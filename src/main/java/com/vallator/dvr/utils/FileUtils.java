/*
 * Static file helpers: delete a path, take the name after the last '/', and find a photo's files
 * from the other cameras by the letter just before the extension.
 */
package com.vallator.dvr.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // 同一张照片另一路的文件：扩展名前的摄像头字母（F前 R后 M中）换成 camera
    public static String cameraFile(String path, char camera) {
        // The letter just before the last dot is replaced, so "FILE1F.JPG" with 'R' gives
        // "FILE1R.JPG"; a path with no dot makes substring throw.
        int i = path.lastIndexOf('.') - 1;
        return path.substring(0, i) + camera + path.substring(i + 1);
    }

    // 多路照片：文件名带摄像头字母，且同目录下有另一路的文件
    public static boolean isDualCameraFile(String path) {
        int i = path.lastIndexOf('.') - 1;
        if (i < 0 || "FRM".indexOf(path.charAt(i)) < 0) return false;
        for (char c : "FRM".toCharArray()) {
            if (c != path.charAt(i) && new File(cameraFile(path, c)).exists()) return true;
        }
        return false;
    }
}
