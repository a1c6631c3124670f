// Replacement for AndroidAutoSize's AutoSizeCompat, written from the app's callers.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeCompat {
    public static void autoConvertDensityOfGlobal(Resources resources) {
        // Fixed 360 dp by width here; AndroidAutoSize reads design size and side from
        // AutoSizeConfig.
        autoConvertDensity(resources, 360, true);
    }

    /** 让屏幕宽（或高）正好是 designSize 个 dp */
    public static void autoConvertDensity(Resources resources, float designSize, boolean isBaseOnWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        DisplayMetrics sys = Resources.getSystem().getDisplayMetrics();
        float density = (isBaseOnWidth ? dm.widthPixels : dm.heightPixels) / designSize;
        dm.scaledDensity = density * (sys.scaledDensity / sys.density);
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
