/*
 * Builds the URL from server, service and method when constructed; run then sends the JSON body,
 * reads the whole reply as one JSONObject, and reports it. Any exception, including a status other
 * than 200, becomes the answer itself, so the handler's msg.obj holds either a JSONObject or a
 * Throwable, while the listener gets onResponse or onError. handler and responseListener are set
 * within the package before start; either may be null. Nothing here moves to the main thread;
 * CallbackWrapper does that.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;
import android.os.Handler;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One call to the publisher SDK's server, on its own thread: a POST of JSON to
 * {server}/{service}/{method} with the arguments (a ValueObject goes as its values and "rows") and
 * any extra values. The answer (a JSONObject), or the failure, goes to the handler (message 0)
 * and to the response listener.
 */
class HttpRequestThread extends Thread {
    Handler handler;
    ResponseListener responseListener;
    private final String url;
    private final Object[] args;
    private final Map<String, Object> extra;

    /**
     * The context is not kept.
     */
    HttpRequestThread(Context context, String serverInfo, String service, String method, Object[] args, Map<String, Object> extra) {
        this.url = serverInfo + "/" + service + "/" + method;
        this.args = args;
        this.extra = extra;
    }

    @Override
    public void run() {
        Object answer;
        try {
            answer = call();
        } catch (Exception e) {
            answer = e;
        }
        // The handler goes first, then the listener; both see the same object.
        if (handler != null) handler.sendMessage(handler.obtainMessage(0, answer));
        if (responseListener != null) {
            if (answer instanceof Throwable) responseListener.onError((Throwable) answer);
            else responseListener.onResponse(answer);
        }
    }

    private JSONObject call() throws Exception {
        JSONArray list = new JSONArray();
        // args must not be null; an empty array gives {"args":[]}.
        for (Object arg : args) {
            // A ValueObject becomes its values map plus a "rows" array; anything else goes through
            // JSONObject.wrap, which turns maps, collections and arrays into JSON and null into
            // JSONObject.NULL.
            list.put(arg instanceof ValueObject
                    ? new JSONObject(((ValueObject) arg).getValues()).put("rows", new JSONArray(((ValueObject) arg).getRows()))
                    : JSONObject.wrap(arg));
        }
        JSONObject body = new JSONObject().put("args", list);
        // Without extra, the body holds only args.
        if (extra != null) body.put("extra", new JSONObject(extra));

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200, for example 204 or 500, throws and reaches the listener as
        // onError.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(url + ": HTTP " + c.getResponseCode());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Collects all bytes before decoding, so a multi-byte UTF-8 character split across two
            // reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        }
        // A reply that is not a JSON object throws a JSONException, which run reports as a
        // failure.
        return new JSONObject(text.toString("UTF-8"));
    }
}
