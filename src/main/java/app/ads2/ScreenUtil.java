/*
 * Converts the display's pixel size to dp by dividing by the density, for example 1080 px wide at
 * density 3.0 gives 360 dp.
 */
package app.ads2;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in dp.
 */
public abstract class ScreenUtil {
    public static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }
}
