/*
 * Carries the affected file in a public field.
 */
package com.vallator.dvr.event;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

// 删除文件的通知
public class FileDeleteEvent {
    public FileBrowser fileBrowser;
}
