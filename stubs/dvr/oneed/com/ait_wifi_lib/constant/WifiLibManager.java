// Replacement for the camera Wi-Fi library's WifiLibManager, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.constant;

import android.os.Environment;

public class WifiLibManager {
    // 相机卡上图片的本地目录，和手机自己的图片目录
    public static final String SD_DIR = Environment.getExternalStorageDirectory() + "/DVR/SD";
    public static final String LOCAL_DIR = Environment.getExternalStorageDirectory() + "/DVR/Local";
}
