// Replacement for the camera Wi-Fi library's FileBrowser, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.bean;

public class FileBrowser {
    public String filePath;
    public String fileName;
}
