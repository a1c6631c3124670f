// Replacement for the camera Wi-Fi library's WifiCodes, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.common;

public class WifiCodes {
    // 相机成功回复中带的标记
    public static final String SUCCESS = "OK";
    public static final String SUCCESS_CODE = SUCCESS;
    public static final String RESPONSE_OK = SUCCESS;
    public static Object activeListener;
    public static String p2pHostAddress;
}
