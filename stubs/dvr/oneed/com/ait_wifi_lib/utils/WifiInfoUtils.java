// Replacement for the camera Wi-Fi library's WifiInfoUtils, written from the app's callers.
package dvr.oneed.com.ait_wifi_lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiInfoUtils {

    public static boolean isWifiConnected(WifiManager wifiManager, Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** 手机的 Wi-Fi 地址，如 "192.168.10.2" */
    public static String getIpAddress(Context context) {
        int ip = wifi(context).getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** 0 未连 Wi-Fi，1 相机 Wi-Fi，2 其他 Wi-Fi */
    public static int getNetworkType(WifiManager wifiManager, Context context) {
        if (!isWifiConnected(wifiManager, context)) return 0;
        return isSupported(getWifiName(wifiManager, context)) ? 1 : 2;
    }

    public static String getWifiName(WifiManager wifiManager, Context context) {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static String getSsid(Context context) {
        return getWifiName(wifi(context), context);
    }

    /** 相机热点名以 DVR 开头（不分大小写） */
    public static boolean isSupported(String ssid) {
        return ssid != null && ssid.regionMatches(true, 0, "DVR", 0, 3);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
