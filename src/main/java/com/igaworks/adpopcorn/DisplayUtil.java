/*
 * Keeps the screen size in static fields, taken from the last activity passed to init.
 * getScaleWidth and getScaleHeight divide that size by the 720 x 1280 reference. dpToPx works on
 * its own and needs only the context's density.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The screen size the offerwall lays out for, in pixels, and dp conversion. The layouts are drawn
 * for a 720 x 1280 screen and scaled by getScaleWidth and getScaleHeight.
 */
public class DisplayUtil {
    /**
     * Kept so that reset can measure the screen again; it stays referenced until another init
     * replaces it.
     */
    private static Activity activity;
    private static int displayWidth;
    private static int displayHeight;

    /** Takes the size of the activity's screen. */
    public static void init(Activity activity) {
        DisplayUtil.activity = activity;
        reset();
    }

    /** Takes the size of the activity's screen with the given width, the width of a custom view. */
    public static void initWithWidth(Activity activity, int width) {
        init(activity);
        // A width of 0 or less keeps the screen width that init just took.
        if (width > 0) {
            displayWidth = width;
        }
    }

    /** Takes the size of the last activity's screen again, undoing a custom width. */
    public static void reset() {
        // Without an activity, the sizes keep their previous values, which are 0 if init has never
        // run, making both scales 0.
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
        }
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }

    public static double getScaleWidth() {
        // A screen 1080 px wide gives a scale of 1.5.
        return displayWidth / 720.0;
    }

    public static double getScaleHeight() {
        return displayHeight / 1280.0;
    }

    /** Rounded to the nearest pixel: 1.5 dp at density 2 is 3 px. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
