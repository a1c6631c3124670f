// Replacement for the camera Wi-Fi library's WifiLog, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.utils;

import android.util.Log;

public class WifiLog {
    public static void d(String msg) {
        Log.d("WifiLib", msg);
    }
}
