/*
 * Appends an exception's stack trace to the given builder, then trace-logs the whole text.
 */
package app.ads2;

import android.util.Log;

import logging.AdLog;

public abstract class ErrorLogger {
    public static void appendStackTrace(Exception exception, StringBuilder stringBuilder) {
        stringBuilder.append(Log.getStackTraceString(exception));
        AdLog.trace(stringBuilder.toString());
    }
}
