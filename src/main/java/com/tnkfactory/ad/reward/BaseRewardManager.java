/*
 * Every service call goes through callService. It builds a JSON body from the session map, the
 * request's app id, campaign id and network code, the arguments and any extra map, each converted
 * by toJson. It POSTs that body to the URL made by AdConstants.buildUrl and turns the answer back
 * into Java values with fromAnswer. Subclasses name the service and method and cast the result to
 * that method's type. The session map is concurrent, so settings may change on any thread while
 * calls run.
 */
package com.tnkfactory.ad.reward;

import android.util.Base64;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's transport. A call is a POST of JSON to {server}/{service}/{method}: the arguments,
 * the session (app, advertising id, session key and the user's settings) and any extra values.
 * The answer is one of {"vo": record}, {"int": n}, {"longs": [..]}, {"bytes": base64} or
 * {"error": message}; an error answer is returned as a Throwable, a failed call throws.
 */
class BaseRewardManager {
    protected final RewardRequest request;
    protected final ServiceConfig config;
    private final boolean enabled;
    /** The user's settings (user_id, user_nm, user_val, ...) that go with every call. */
    final Map<String, Object> session = new ConcurrentHashMap<>();

    BaseRewardManager(RewardRequest request, ServiceConfig config, boolean enabled) {
        this.request = request;
        this.config = config;
        this.enabled = enabled;
    }

    Object callService(String service, String method, Object[] args) {
        return callService(service, method, args, null);
    }

    Object callService(String service, String method, Object[] args, Map<String, Object> extra) {
        // A disabled client fails before any network work.
        if (!enabled) throw new IllegalStateException("service off: " + service + "." + method);
        try {
            JSONObject body = new JSONObject();
            // The map is copied first and the request's fields are put over it, so a session entry
            // named app_id, adid or session_key is replaced.
            JSONObject sessionJson = new JSONObject(session);
            sessionJson.put("app_id", request.appId);
            sessionJson.put("adid", request.campaignId);
            sessionJson.put("session_key", request.networkCode);
            body.put("session", sessionJson);
            body.put("args", toJson(args));
            if (extra != null) body.put("extra", toJson(extra));

            // The service and method form the path: service "ad" with method "list" gives
            // "/ad/list" before buildUrl adds the server.
            HttpURLConnection c = (HttpURLConnection) new URL(AdConstants.buildUrl("/" + service + "/" + method)).openConnection();
            c.setConnectTimeout(NetworkConfig.connectTimeout);
            c.setReadTimeout(NetworkConfig.readTimeout);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before getResponseCode, which sends the
            // request and waits for the status.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            // Any status other than 200 fails the call without reading the answer body.
            if (code != HttpURLConnection.HTTP_OK) throw new IllegalStateException(service + "." + method + ": HTTP " + code);
            String text;
            try (InputStream in = c.getInputStream()) {
                text = new String(Utils.readBytes(in), StandardCharsets.UTF_8);
            }
            return fromAnswer(new JSONObject(text));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(service + "." + method + ": " + e, e);
        }
    }

    private static Object fromAnswer(JSONObject answer) throws Exception {
        // An error answer is returned as the call's result, not thrown, so callers must check for
        // a Throwable.
        if (answer.has("error")) return new IllegalStateException(answer.getString("error"));
        // Keys are tried in the order error, int, bytes, longs, vo, and the first one found
        // decides: an answer with both int and vo gives the int.
        if (answer.has("int")) return answer.getInt("int");
        if (answer.has("bytes")) return Base64.decode(answer.getString("bytes"), Base64.DEFAULT);
        if (answer.has("longs")) {
            JSONArray a = answer.getJSONArray("longs");
            long[] values = new long[a.length()];
            for (int i = 0; i < values.length; i++) values[i] = a.getLong(i);
            return values;
        }
        Object vo = answer.opt("vo");
        // An answer with none of these keys, or with a vo that isn't an object, gives null.
        return vo instanceof JSONObject ? new ValueObject(toMap((JSONObject) vo)) : null;
    }

    private static Map<String, Object> toMap(JSONObject o) throws Exception {
        // LinkedHashMap keeps the keys in the answer's order.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(o.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(fromJson(((JSONArray) v).get(i)));
            return list;
        }
        // JSON null becomes Java null, nested objects become maps and arrays become lists;
        // numbers, strings and booleans stay as org.json gives them.
        return v == JSONObject.NULL ? null : v;
    }

    private static Object toJson(Object v) throws Exception {
        if (v == null) return JSONObject.NULL;
        if (v instanceof ValueObject) {
            ValueObject vo = (ValueObject) v;
            JSONObject o = (JSONObject) toJson(vo.getValues());
            // The values form the object, and a "rows" array is added only when the ValueObject
            // has rows.
            if (vo.size() > 0) o.put("rows", toJson(vo.getRows()));
            return o;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            return o;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object item : (List<?>) v) a.put(toJson(item));
            return a;
        }
        // Any array, primitive arrays included, is read through reflection, so an int[] {1, 2}
        // becomes [1,2].
        if (v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) a.put(toJson(Array.get(v, i)));
            return a;
        }
        // Any other type is sent as its String.valueOf text.
        return v instanceof Number || v instanceof Boolean || v instanceof String ? v : String.valueOf(v);
    }
}
