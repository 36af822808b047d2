/*
 * Static wrappers over android.util.Log that share one tag. d and f forward to debug, i to info,
 * and e to error. The public debug flag is checked on every call, so changing it takes effect at
 * once.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad SDK's logger, under the tag "MZ_". Debug and info lines are written only while debug is
 * on; warnings, errors, trace and event lines always are. The ad request sends whether debug is on.
 */
public abstract class AdLog {
    private static final String TAG = "MZ_";
    public static boolean debug = false;

    public static void d(String message) {
        debug(message);
    }

    public static void f(String message) {
        debug(message);
    }

    public static void debug(String message) {
        if (debug) {
            // String.valueOf turns a null message into the text null, because Log rejects a null
            // message.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * The context is ignored.
     */
    public static void i(Context context, String message) {
        info(message);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        error(message);
    }

    /** A status or failure line of the SDK's own flow. */
    public static void trace(String message) {
        // Trace lines are logged at info level under MZ_trace and event lines under MZ_event,
        // separate from the debug-gated lines.
        Log.i(TAG + "trace", String.valueOf(message));
    }

    /** A line for something the user or the view did: a click, a detach, an impression. */
    public static void event(String message) {
        Log.i(TAG + "event", String.valueOf(message));
    }

    public static String stamp() {
        // Gives the current local time to the millisecond, using a new formatter on each call so
        // callers never share one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
