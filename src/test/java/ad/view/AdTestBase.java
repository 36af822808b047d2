/*
 * Shared fixture for the ad tests. Each test gets a fresh local ad server, an activity, and a
 * listener that logs every callback into one list. The ad WebView is shadowed so that every
 * loadUrl is kept and the page always reports full progress. A test then acts as the page: it
 * calls the BridgeCall interface and fetches the server's answer for the parameters the app built.
 * The usual order is request, await until the page is loaded, pass serverAnswer into the bridge,
 * then await entries in calls.
 */
package ad.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mmc.man.data.AdData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ad.listener.AdListener2;
import adserver.StandInAdServer;
import bridge.AdBridge;

/**
 * Runs the ad stack against the stand-in ad server on 127.0.0.1. Robolectric's WebView runs no
 * script, so a test plays the ad page: it calls the BridgeCall object that the app registers, and
 * reads what the app loads into the page (every loadUrl is recorded).
 */
@Config(shadows = AdTestBase.RecordingWebView.class)
public abstract class AdTestBase {
    /**
     * Entries are the callback kind plus its code, such as "success 200" or "event close". The
     * list is copy-on-write so await can read it while events arrive from other threads.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected final AdListener2 listener = new AdListener2() {
        public void onAdSuccessCode(Object src, String adId, String type, String code, String extra) {
            calls.add("success " + code);
        }

        public void onAdErrorCode(Object src, String adId, String type, String code, String extra) {
            calls.add("error " + code);
        }

        public void onAdFailCode(Object src, String adId, String type, String code, String extra) {
            calls.add("fail " + code);
        }

        public void onAdEvent(Object src, String adId, String code, String arg, String extra) {
            calls.add("event " + code);
        }
    };
    protected StandInAdServer server;
    protected Activity activity;

    /** The page has loaded whenever asked, and every loadUrl is kept. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected int getProgress() {
            // Always 100, so any code that checks the page's progress sees it finished at once.
            return 100;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port. Its URL goes into the kdol.adServer property,
        // which stopServer clears so that no later test sees a stopped server.
        server = StandInAdServer.start(0);
        System.setProperty("kdol.adServer", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("kdol.adServer");
        server.stop();
    }

    /** The slot that TargetPickLargeAds asks for: a 2:3 popup interstitial. */
    protected AdData interstitial() {
        AdData data = new AdData();
        data.S("inter", "2", 1673, 32776, 806397, "", activity.getPackageName(), "KDOL", 0, 0);
        data.P("0");
        data.a0("1");
        data.Y("0");
        return data;
    }

    /** Requests the ad through AdManPage, as the app does, until the ad page is loaded. */
    protected AdManPage requestPage(AdData data) throws Exception {
        AdManPage page = new AdManPage(activity);
        page.setAutoFinish("1");
        page.setData(data, listener);
        page.request(new Handler(Looper.getMainLooper()));
        // Both conditions are needed. The controller can exist before its WebView has been given a
        // URL, and web() would throw while mzWebView is still null.
        await(() -> page.adManView.mzWebView != null && !web(page.adManView).loaded.isEmpty());
        return page;
    }

    protected static RecordingWebView web(AdManView view) {
        return Shadow.extract(view.mzWebView.webView);
    }

    protected static AdBridge bridge(AdManView view) {
        // The cast holds only if the object registered under BridgeCall is an AdBridge. Calling
        // its methods is how a test plays the ad page.
        return (AdBridge) web(view).getJavascriptInterface("BridgeCall");
    }

    /** What the ad page gets from the ad server for the parameters the app passed to adStart. */
    protected String serverAnswer(JSONObject params) throws Exception {
        // Rebuilds the request as a query string from every key, URL-encoding each value as UTF-8.
        // For example, {adno: 2, w: 0} gives adno=2&w=0 in the JSONObject's key order.
        StringBuilder query = new StringBuilder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        try (InputStream in = new URL(server.url() + "/ad/request?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails after five seconds. Between checks it runs every due main-looper task and sleeps 5
        // ms so that background threads can make progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Advances the main looper's clock by ms, running tasks posted with delays up to that point,
     * without waiting in real time.
     */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static boolean loadedScript(AdManView view, String start) {
        // Scripts reach the page as javascript: URLs through loadUrl. A prefix match on the
        // recorded list therefore tells whether a call was made, whatever its arguments were.
        return web(view).loaded.stream().anyMatch(url -> url.startsWith("javascript:" + start));
    }
}
