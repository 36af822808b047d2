/*
 * Covers the two-way bridge between the ad page and the app, and the request the app builds for
 * it. The first test finishes the page load by hand through the WebViewClient, then checks the
 * page's calls into the app and the scripts the app loads back. The second test checks the ad page
 * URL and the request parameters for a video slot. It also checks that a session id from one
 * answer is sent with the next request.
 */
package bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import ad.view.AdManPage;
import ad.view.AdManView;
import ad.view.AdTestBase;
import com.mmc.man.data.AdData;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest extends AdTestBase {

    @Test
    public void pageAndAppCallEachOther() throws Exception {
        AdManPage page = requestPage(interstitial());
        AdManView view = page.adManView;
        AdBridge bridge = bridge(view);

        String pageUrl = web(view).getLastLoadedUrl();
        // Robolectric's WebView does not finish the load by itself, so onPageStarted and
        // onPageFinished are called here. adStart is awaited only after that.
        web(view).getWebViewClient().onPageStarted(view.mzWebView.webView, pageUrl, null);
        web(view).getWebViewClient().onPageFinished(view.mzWebView.webView, pageUrl);
        await(() -> loadedScript(view, "adStart("));
        // The adStart call carries the request built from the slot, which includes the section
        // value 806397.
        assertTrue(web(view).loaded.stream().anyMatch(url -> url.startsWith("javascript:adStart(") && url.contains("806397")));

        JSONObject answer = new JSONObject(serverAnswer(view.mzWebView.requestParams)).put("used_mraid", "1");
        bridge.adSuccuss("2", "200", answer.toString());
        // With used_mraid in the answer, the app loads setSupports with all five values 'true'
        // next to the success callback.
        await(() -> calls.contains("success 200") && loadedScript(view, "setSupports('true', 'true', 'true', 'true', 'true')"));

        // A foreground check from the page is answered by a bridgeCallForegroundReturn script.
        bridge.adForegroundCheck("", "", "");
        await(() -> loadedScript(view, "bridgeCallForegroundReturn("));

        // the page repeats an event: the second one in a row is dropped
        bridge.adEvent("video_pause", "", "");
        bridge.adEvent("video_pause", "", "");
        bridge.adEvent("video_resume", "", "");
        // each event reaches the listener from its own thread, so in no fixed order
        await(() -> calls.contains("event video_resume") && calls.contains("event video_pause"));
        // The sleep and idle give a late duplicate time to arrive before counting. One video_pause
        // then shows the repeat was dropped, not just delayed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.stream().filter("event video_pause"::equals).count());
    }

    @Test
    public void requestParametersAndAdPageFollowTheAd() throws Exception {
        AdData video = new AdData();
        video.S("video", "4", 1673, 32776, 806397, "https://store.example/app", activity.getPackageName(), "KDOL", 640, 360);
        AdManPage page = requestPage(video);
        AdWebViewController controller = page.adManView.mzWebView;
        // A video slot loads the movie page under the server's version path.
        assertEquals(server.url() + "/sdk/js/ver/200/contents_movie.html", web(page.adManView).loaded.get(0));
        JSONObject params = controller.requestParams;
        assertEquals("4", params.getString("adno"));
        assertEquals(640, params.getInt("w"));
        // The slot sets no close button or autoplay flags, so these values come from the app's
        // defaults.
        assertEquals("1", params.getString("showclose"));
        assertEquals("1", params.getString("auto_play"));
        String mparam = URLDecoder.decode(params.getString("mparam"), "UTF-8");
        assertTrue(mparam, mparam.contains("a_section=806397") && mparam.contains("d_app_name=KDOL")
                && mparam.contains("d_app_id=" + activity.getPackageName()) && mparam.contains("i_video_w=640"));
        assertTrue(URLDecoder.decode(params.getString("sspparam"), "UTF-8").contains("a_publisher=1673"));
        // A first request has no session id to send yet.
        assertFalse(mparam.contains("d_sdid="));

        // the session id that the ad server gives is sent with the next request
        JSONObject answer = new JSONObject(serverAnswer(params));
        bridge(page.adManView).adSuccuss("4", "200", answer.toString());
        await(() -> calls.contains("success 200"));
        // The session id outlives the AdManPage that received it, so a new page for another slot
        // still sends it.
        AdManPage next = requestPage(interstitial());
        String nextParam = URLDecoder.decode(next.adManView.mzWebView.requestParams.getString("mparam"), "UTF-8");
        assertTrue(nextParam, nextParam.contains("d_sdid=" + answer.getString("sid")));
    }
}
