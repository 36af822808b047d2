/*
 * Carries one request's URL and method to the runner, and its body and status back. getUrl parses
 * url, which subclasses set in their constructor, and deliver drains the reply into response
 * before posting the status on the handler's thread.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import ads.omid.OmResultCallback;
import logging.AdLog;

/**
 * One HTTP request that NetworkTask runs, and its result: deliver stores the body in response and
 * hands the status to the callback on the given handler.
 */
public class ApiRequest {
    public String url;
    public String method = "GET";
    public String response;
    public OmResultCallback callback;

    public URL getUrl() {
        try {
            // A null or malformed url yields null rather than an exception.
            return url == null ? null : new URL(url);
        } catch (Exception e) {
            AdLog.debug("ApiRequest url " + url + " " + e);
            return null;
        }
    }

    public void deliver(Context context, InputStream in, Handler handler, boolean notify, int status) {
        try {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096-byte chunks until read signals the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                response = out.toString("UTF-8");
            }
        } catch (Exception e) {
            AdLog.debug("ApiRequest deliver " + e);
            // A read failure replaces the status the caller passed with 3, and response keeps
            // whatever it held before.
            status = 3;
        }
        // status is reassigned above, so it and the callback are copied into effectively final
        // locals the lambda can capture.
        OmResultCallback resultCallback = callback;
        // Nothing is posted when notify is false or the callback or handler is missing, but
        // response is still filled.
        if (notify && resultCallback != null && handler != null) {
            int result = status;
            handler.post(() -> resultCallback.onResult(result, this));
        }
    }
}
