/*
 * Stand-in for the TNK ad server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the SDK's calls (POST /{service}/{method} with {"session", "args", "extra"}) from the
 * data file tnkserver/tnk_server.json on the class path and from what it is sent: the offer wall's
 * pages (the first with the pinned banners) and shopping pages, an ad's detail, each placement's
 * interstitial (the next after the one shown last), the user's points, clicks (which credit the
 * ad's points to the user named in the session), and icons and banner images (GET /banner/{app id}),
 * each a solid square coloured by the app id. Point the SDK at it with the system property
 * kdol.tnkServer set to url(). Start: TnkServer.start(port) (0 picks a free port); stop().
 */
package tnkserver;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TnkServer {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> catalogue = new ArrayList<>();
    /** Points of each user (by the user name the app set), and the ads each user clicked. */
    private final Map<String, Integer> points = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> clicked = new ConcurrentHashMap<>();

    private TnkServer(HttpServer server) {
        this.server = server;
        data = JsonParser.parseReader(new InputStreamReader(
                TnkServer.class.getResourceAsStream("/tnkserver/tnk_server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("users").entrySet().forEach(e -> points.put(e.getKey(), e.getValue().getAsJsonObject().get("points").getAsInt()));
        JsonObject c = data.getAsJsonObject("catalogue");
        JsonArray templates = c.getAsJsonArray("templates");
        int size = c.get("size").getAsInt();
        for (int i = 0; i < size; i++) {
            JsonObject ad = templates.get(i % templates.size()).getAsJsonObject().deepCopy();
            ad.addProperty("app_id", 10000 + i);
            ad.addProperty("app_nm", ad.get("app_nm").getAsString() + " " + (i / templates.size() + 1));
            ad.addProperty("rank", size - i);
            if (!ad.has("detail_yn")) ad.addProperty("detail_yn", "N");
            catalogue.add(ad);
        }
    }

    /** Starts on 127.0.0.1 at the given port, 0 for any free one. */
    public static TnkServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TnkServer tnk = new TnkServer(http);
        http.createContext("/", tnk::handle);
        http.start();
        return tnk;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/banner/")) { // a banner's image: GET /banner/{app id}
            send(ex, "image/png", icon(Long.parseLong(path.substring("/banner/".length()))));
            return;
        }
        JsonObject answer;
        try {
            JsonObject call = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer = answer(ex.getRequestURI().getPath(), call.getAsJsonObject("session"), call.getAsJsonArray("args"));
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("error", "bad request: " + e);
        }
        send(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonObject answer(String path, JsonObject session, JsonArray args) {
        String user = session.has("user_nm") && !session.get("user_nm").isJsonNull() ? session.get("user_nm").getAsString() : "";
        JsonObject base = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/ad.p2/getOfferListV2": { // [base, offset, page size]: the first page also brings the pinned banners
                int adType = base.get("ad_type").getAsInt(), offset = args.get(1).getAsInt();
                JsonObject page = page(ofType(adType, null, null), offset, args.get(2).getAsInt());
                if (offset == 0) for (JsonElement b : data.getAsJsonArray("banners")) {
                    if (adType != 0 && b.getAsJsonObject().get("ad_type").getAsInt() != adType) continue;
                    JsonObject banner = b.getAsJsonObject().deepCopy();
                    banner.addProperty("bnr_url", url() + "/banner/" + banner.get("app_id").getAsLong());
                    page.getAsJsonArray("rows").add(banner);
                }
                return vo(page);
            }
            case "/ad/listAd": // [base]
                return vo(page(ofType(base.get("ad_type").getAsInt(), null, null), 0, catalogue.size()));
            case "/offer/offerPage": { // [base, page, page size, category, search text]
                int size = args.get(2).getAsInt();
                String category = args.get(3).isJsonNull() ? null : args.get(3).getAsString();
                String text = args.get(4).isJsonNull() ? null : args.get(4).getAsString();
                return vo(page(ofType(4, category, text), args.get(1).getAsInt() * size, size));
            }
            case "/event/register": // [base, orientation, placement]
                return vo(interstitial(args.get(2).isJsonNull() ? "" : args.get(2).getAsString(), base));
            case "/ad/appAction": { // [base, app id, image type, action id]: an ad's detail
                JsonObject ad = find(args.get(1).getAsLong());
                JsonObject r = ad == null ? new JsonObject() : ad.deepCopy();
                r.addProperty("ret_cd", ad == null ? 3 : 0);
                return vo(r);
            }
            case "/ad/actionLog": // [base, app id, ...]: a click on a list item
            case "/point/install": // [base, app id, ...]: a click on an interstitial
                return vo(click(user, args.get(1).getAsLong()));
            case "/ad.pr/getProductTotalPoint": { // [point info]: the shopping points the user can still earn
                int sum = 0;
                for (JsonObject ad : ofType(4, null, null)) if (!clickedBy(user).contains(ad.get("app_id").getAsLong())) sum += ad.get("pnt_amt").getAsInt();
                JsonObject r = new JsonObject();
                r.addProperty("pnt_amt", sum);
                return vo(r);
            }
            case "/reward/pointValue": {
                JsonObject r = new JsonObject();
                r.addProperty("int", points.getOrDefault(user, 0));
                return r;
            }
            case "/point/imageData": { // [image key]: the app's icon
                JsonObject r = new JsonObject();
                r.addProperty("bytes", Base64.getEncoder().encodeToString(icon(args.get(0).getAsLong())));
                return r;
            }
            default: {
                JsonObject r = new JsonObject();
                r.addProperty("error", "no such call: " + path);
                return r;
            }
        }
    }

    private static JsonObject vo(JsonObject record) {
        JsonObject r = new JsonObject();
        r.add("vo", record);
        return r;
    }

    private List<JsonObject> ofType(int adType, String category, String text) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject ad : catalogue) {
            if (adType != 0 && ad.get("ad_type").getAsInt() != adType) continue;
            if (category != null && !category.isEmpty() && !category.equals(ad.get("cat_id").getAsString())) continue;
            if (text != null && !text.isEmpty() && !ad.get("app_nm").getAsString().contains(text)) continue;
            ads.add(ad);
        }
        return ads;
    }

    private static JsonObject page(List<JsonObject> ads, int offset, int size) {
        JsonArray rows = new JsonArray();
        for (int i = offset; i < Math.min(ads.size(), offset + size); i++) rows.add(ads.get(i));
        JsonObject r = new JsonObject();
        r.add("rows", rows);
        r.addProperty("hdr_msg", ads.size() + " ads");
        return r;
    }

    /** The placement's ad after the one the app showed last (prev_app_id), with the frame settings; no rows for an unknown placement. */
    private JsonObject interstitial(String placement, JsonObject base) {
        JsonObject r = data.getAsJsonObject("frame").deepCopy();
        r.addProperty("logic_nm", placement);
        JsonArray rows = new JsonArray();
        JsonArray ads = data.getAsJsonObject("interstitials").getAsJsonArray(placement);
        if (ads != null && ads.size() > 0) {
            long prev = base.has("prev_app_id") ? base.get("prev_app_id").getAsLong() : 0;
            int next = 0;
            for (int i = 0; i < ads.size(); i++) if (ads.get(i).getAsJsonObject().get("app_id").getAsLong() == prev) next = (i + 1) % ads.size();
            rows.add(ads.get(next));
        }
        r.add("rows", rows);
        return r;
    }

    private Set<Long> clickedBy(String user) {
        return clicked.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
    }

    /** The ad's market, and its points credited once to the user; ret_cd 3 for an unknown ad. */
    private JsonObject click(String user, long appId) {
        JsonObject ad = find(appId);
        JsonObject r = new JsonObject();
        if (ad == null) {
            r.addProperty("ret_cd", 3);
            return r;
        }
        if (clickedBy(user).add(appId)) points.merge(user, ad.get("pnt_amt").getAsInt(), Integer::sum);
        r.addProperty("ret_cd", 0);
        r.add("mkt_id", ad.get("mkt_id"));
        r.add("mkt_app_id", ad.get("mkt_app_id"));
        r.addProperty("webview_yn", "N");
        return r;
    }

    private JsonObject find(long appId) {
        for (JsonObject ad : catalogue) if (ad.get("app_id").getAsLong() == appId) return ad;
        for (JsonElement ad : data.getAsJsonArray("banners")) if (ad.getAsJsonObject().get("app_id").getAsLong() == appId) return ad.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("interstitials").entrySet())
            for (JsonElement ad : e.getValue().getAsJsonArray()) if (ad.getAsJsonObject().get("app_id").getAsLong() == appId) return ad.getAsJsonObject();
        return null;
    }

    private static byte[] icon(long appId) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((appId % 12) / 12f, 0.6f, 0.9f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
