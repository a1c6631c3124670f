/*
 * Writes info-level logcat messages under the tag DVR.
 */
package com.vallator.dvr.utils;

import android.util.Log;

public class AppLog {
    public static void log(String msg) {
        Log.i("DVR", msg);
    }
}
