/*
 * Static wrappers over android.util.Log; String.valueOf makes a null message log as the text
 * "null" instead of failing.
 */
package com.tnkfactory.ad;

import android.util.Log;

/** The SDK's log, under the tag TNK_AD. */
public final class Logger {
    private Logger() {}

    public static void d(String message) {
        Log.d("TNK_AD", String.valueOf(message));
    }

    public static void e(String message) {
        Log.e("TNK_AD", String.valueOf(message));
    }
}
