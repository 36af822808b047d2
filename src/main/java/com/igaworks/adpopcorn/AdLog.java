/*
 * Prints through android.util.Log; logError puts the first stack frame in front of the message and
 * logs under one fixed tag.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

/** The SDK's log. Levels: 0 error, 1 warning, 2 info, 3 debug. */
public class AdLog {
    private static final int[] PRIORITIES = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG};

    public static void log(Context context, String tag, String message, int level) {
        // Levels outside 0 to 3 are clamped, so 7 logs as debug and -1 as error; a null message
        // prints as "null".
        Log.println(PRIORITIES[Math.max(0, Math.min(level, 3))], tag, String.valueOf(message));
    }

    /** An error with the place it was found: the first frame of the given stack. */
    public static void logError(Context context, String title, StackTraceElement[] stack, String message, int level) {
        // With no stack the place is left out, giving "title : message".
        String where = stack != null && stack.length > 0 ? " at " + stack[0] : "";
        log(context, "ADPOPCORN", title + where + " : " + message, level);
    }
}
