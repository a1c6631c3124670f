// Replacement for the camera Wi-Fi library's PreferenceHelper, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.utils;

import android.content.Context;

public class PreferenceHelper {
    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("wifi_lib", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
