/*
 * Stand-in for the site's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves what the app calls (the page, Google login, purchase records, the three widget endpoints,
 * idol pictures), answering from the data file site/kdol_site.json on the class path and from what
 * it is sent. Start: SiteServer.start(port) (0 picks a free port) returns the bound port; stop().
 * From a shell: main [port], or the system property kdol.site.port (default 8080).
 */
package site;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SiteServer {
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static JsonObject data;
    /** Session cookie value to member id (0 = not logged in). */
    private static final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** Google account id to member id. */
    private static final Map<String, Integer> members = new ConcurrentHashMap<>();
    private static final AtomicInteger lastMemberId = new AtomicInteger();
    /** Purchase tokens recorded, each once. */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private SiteServer() {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kdol.site.port", 8080);
        System.out.println("site server on http://127.0.0.1:" + start(port));
    }

    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        data = JsonParser.parseReader(new InputStreamReader(
                SiteServer.class.getResourceAsStream("/site/kdol_site.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement m : data.getAsJsonArray("members")) {
            int id = m.getAsJsonObject().get("m_id").getAsInt();
            members.put(m.getAsJsonObject().get("google_id").getAsString(), id);
            lastMemberId.accumulateAndGet(id, Math::max);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SiteServer::page);
        server.createContext("/pic/", SiteServer::picture);
        server.createContext("/login/login_app_google2.kdol", SiteServer::login);
        server.createContext("/proc/", SiteServer::proc);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The kdol_sid value of the Cookie header, or null. */
    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("kdol_sid") && sessions.containsKey(kv[1])) return kv[1];
        }
        return null;
    }

    private static JsonObject idol(int id) {
        for (JsonElement e : data.getAsJsonArray("idols"))
            if (e.getAsJsonObject().get("idol_id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static String name(JsonObject idol, String locale) {
        JsonObject names = idol.getAsJsonObject("names");
        return (names.has(locale) ? names.get(locale) : names.get("en")).getAsString();
    }

    /** Idols by votes, most first; the rank is the position + 1. */
    private static List<JsonObject> ranked() {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray("idols").forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("votes").getAsInt()).reversed());
        return list;
    }

    /** The page: holds the member id of its session, the functions the app calls, and the app's bridges' buttons. */
    private static void page(HttpExchange ex) throws IOException {
        String sid = session(ex);
        if (sid == null) {
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, 0);
            ex.getResponseHeaders().add("Set-Cookie", "kdol_sid=" + sid + "; Path=/");
        }
        StringBuilder pics = new StringBuilder();
        for (JsonObject idol : ranked()) {
            String n = name(idol, "en");
            pics.append("<button onclick=\"pic(").append(idol.get("idol_id")).append(",'").append(n).append("')\">")
                .append(n).append(" (").append(idol.get("group").getAsString()).append(")</button>\n");
        }
        String html = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>KDOL</title></head><body>
            <p id="member">member: %1$d</p><p id="msg"></p>
            <button onclick="kdol_web_to_app_login_google.postMessage(location.href)">Google login</button>
            %2$s
            <script>
            var get_m_id = %1$d;
            function say(t) { document.getElementById('msg').textContent = t; }
            function hpenc(s) { return Array.from(new TextEncoder().encode(String(s))).map(function (b) { return b.toString(16).padStart(2, '0'); }).join(''); }
            function kdol_send_app_dummy() { if (window.kdol_send_app_dummy2) kdol_send_app_dummy2.postMessage(''); }
            function kdol_recv_app_device_info(token) { say('device: ' + token); }
            function kdol_recv_app_premium_price(json) { say('prices: ' + json); }
            function kdol_download_msg(n) { say(n ? 'saved' : 'downloading'); }
            function kdol_ret_app_copy_msg() { say('copied'); }
            function kdol_item_done(v) { say('item done ' + v); }
            function kdol_return_to_main(v) { location.href = '/'; }
            function kdol_fade_alert_lang(key) { say(key); }
            function kdol_app_login_line(n) { say('line ' + n); }
            function kdol_app_login_twitter(n) { say('twitter ' + n); }
            function kdol_app_login_apple(n) { say('apple ' + n); }
            function kdol_app_login_kakao(n) { say('kakao ' + n); }
            function kdol_app_ad_1(n, title) { say('ad_1 ' + n + ' ' + title); }
            function kdol_app_ad_1_mul(n, title) { say('ad_1_mul ' + n + ' ' + title); }
            function kdol_app_ad_1_mul3(n, title) { say('ad_1_mul3 ' + n + ' ' + title); }
            function kdol_app_ad_1_mul4(n, title) { say('ad_1_mul4 ' + n + ' ' + title); }
            function pic(id, name) { kdol_web_to_app_pic_download.postMessage(JSON.stringify({pic_url: location.origin + '/pic/' + id + '.png', file_ext: 'png', idol_name: name})); }
            </script></body></html>
            """.formatted(sessions.get(sid), pics);
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** /pic/<idol_id>.png (the page's links): a picture in the idol's colour. */
    private static void picture(HttpExchange ex) throws IOException {
        String file = ex.getRequestURI().getPath().substring("/pic/".length());
        JsonObject idol = null;
        if (file.endsWith(".png"))
            try { idol = idol(Integer.parseInt(file.substring(0, file.length() - ".png".length()))); } catch (NumberFormatException ignored) {}
        if (idol == null) { sendText(ex, 404, "no such picture"); return; }
        BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(Color.decode(idol.get("color").getAsString()));
        g.fillRect(0, 0, 240, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static String unhex(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return "";
        String s = e.getAsString();
        if (s.isEmpty() || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]+")) return "";
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Google login: a_kind and a_kind2 are the page's hpenc (hex of UTF-8) of the account id and
     * email. Binds the session to the account's member (a new member for a new id) and answers the
     * path of pageurl for the app to load.
     */
    private static void login(HttpExchange ex) throws IOException {
        String sid = session(ex);
        JsonObject req;
        try { req = body(ex).getAsJsonObject(); } catch (RuntimeException e) { sendText(ex, 400, "0"); return; }
        String id = unhex(req.get("a_kind")), email = unhex(req.get("a_kind2"));
        if (sid == null || !id.matches("\\d+") || !email.matches("[^@\\s]+@[^@\\s]+")) { sendText(ex, 400, "0"); return; }
        int member = members.computeIfAbsent(id, k -> lastMemberId.incrementAndGet());
        sessions.put(sid, member);
        String path = "/";
        try {
            URI page = URI.create(req.has("pageurl") ? req.get("pageurl").getAsString() : "/");
            if (page.getRawPath() != null && page.getRawPath().startsWith("/"))
                path = page.getRawPath() + (page.getRawQuery() == null ? "" : "?" + page.getRawQuery());
        } catch (IllegalArgumentException ignored) {}
        sendText(ex, 200, path);
    }

    private static void proc(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonElement req;
        try { req = body(ex); } catch (RuntimeException e) { sendText(ex, 400, "0"); return; }
        try {
            switch (path) {
                case "/proc/pm_app.kdol", "/proc/pm_app_add.kdol" -> sendText(ex, 200, records(ex, req, false));
                case "/proc/pm_app_recov.kdol" -> sendText(ex, 200, records(ex, req, true));
                case "/proc/proc_get_widget_1.kdol", "/proc/proc_get_widget_2.kdol", "/proc/proc_get_widget_3.kdol" -> widget(ex, path, req);
                default -> sendText(ex, 404, "0");
            }
        } catch (RuntimeException e) { // a field of the wrong type
            sendText(ex, 400, "0");
        }
    }

    /**
     * "1" when every record is well formed (platform android, a token, the member id, the app's
     * fraud key; the session's member when logged in) and new, and then records each token once;
     * else "0" and nothing is recorded. Restores (pm_app_recov) accept tokens recorded before.
     */
    private static String records(HttpExchange ex, JsonElement req, boolean restore) {
        String sid = session(ex);
        int member = sid == null ? 0 : sessions.get(sid);
        if (!req.isJsonArray() || req.getAsJsonArray().isEmpty()) return "0";
        Set<String> seen = new HashSet<>();
        for (JsonElement e : req.getAsJsonArray()) {
            if (!e.isJsonObject()) return "0";
            JsonObject r = e.getAsJsonObject();
            String token = r.has("purchaseToken") ? r.get("purchaseToken").getAsString() : "";
            int mid = r.has("mid") ? r.get("mid").getAsInt() : 0;
            if (!"android".equals(r.has("platform") ? r.get("platform").getAsString() : null) || token.isEmpty()
                    || mid <= 0 || (member > 0 && mid != member) || !data.get("fraud").equals(r.get("fraud"))
                    || !seen.add(token) || (!restore && tokens.contains(token))) return "0";
        }
        tokens.addAll(seen);
        return "1";
    }

    /** An idol as the app reads it: id, name in the language asked, group. */
    private static Map<String, Object> entry(JsonObject idol, String locale) {
        return Map.of("idol_id", idol.get("idol_id").getAsInt(), "name", name(idol, locale), "group", idol.get("group").getAsString());
    }

    /** 1: the top ten in the language asked, as (name, group) pairs; 2: the idol asked for; 3: the idol list. */
    private static void widget(HttpExchange ex, String path, JsonElement req) throws IOException {
        JsonObject r = req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
        String pid = r.has("pid") ? r.get("pid").getAsString() : "";
        String locale = r.has("locale") ? r.get("locale").getAsString() : "en";
        List<Object> out = new ArrayList<>();
        if (path.endsWith("_1.kdol") && pid.equals("get_rank")) {
            List<JsonObject> ranked = ranked();
            for (JsonObject idol : ranked.subList(0, Math.min(10, ranked.size())))
                out.add(Map.of("first", name(idol, locale), "second", idol.get("group").getAsString()));
            sendJson(ex, out);
        } else if (path.endsWith("_2.kdol") && pid.equals("get_fav")) {
            JsonObject idol = r.has("idol_id") ? idol(r.get("idol_id").getAsInt()) : null;
            if (idol == null) { sendText(ex, 404, "0"); return; }
            sendJson(ex, entry(idol, locale));
        } else if (path.endsWith("_3.kdol") && pid.equals("get_idol_list")) {
            for (JsonElement e : data.getAsJsonArray("idols")) out.add(entry(e.getAsJsonObject(), locale));
            sendJson(ex, out);
        } else {
            sendText(ex, 400, "0");
        }
    }
}
