/*
 * Saves one string under a key in the private "dvr" preferences; apply() writes it asynchronously.
 */
package com.vallator.dvr.utils;

import android.content.Context;

public class PrefUtils {
    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("dvr", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
