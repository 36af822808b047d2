package app.ads2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.view.AdManPage;
import ad.view.AdManView;
import ad.view.AdTestBase;
import bridge.AdBridge;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTest extends AdTestBase {

    @Test
    public void shownAdIsViewableAndMakesAnImpression() throws Exception {
        AdManPage page = requestPage(interstitial());
        AdManView view = page.adManView;
        AdBridge bridge = bridge(view);
        // used_mraid is added to the server's answer so that the ad is handled as MRAID.
        JSONObject answer = new JSONObject(serverAnswer(view.mzWebView.requestParams)).put("used_mraid", "1");
        bridge.adSuccuss("2", "200", answer.toString());
        await(() -> page.dialog != null && page.dialog.isShowing());

        bridge.adEvent("imp", "", "");
        await(() -> loadedScript(view, "setIsViewable('true')") && loadedScript(view, "bridgeExposureEvent('100')"));
        // No viewability call may arrive before its delay has passed.
        assertFalse(loadedScript(view, "bridgeViewabilityCall("));
        // The delay is read from the answer itself, so the test advances exactly that many
        // milliseconds.
        idleFor(answer.getInt("viewability_time"));
        await(() -> loadedScript(view, "bridgeViewabilityCall()"));

        view.onWindowFocusChanged(false);
        await(() -> loadedScript(view, "setIsViewable('false')") && loadedScript(view, "bridgeExposureEvent('0')"));
    }

    @Test
    public void mraidCommandsOpenAndClose() throws Exception {
        AdManPage page = requestPage(interstitial());
        WebView webView = page.adManView.mzWebView.webView;
        WebViewClient client = web(page.adManView).getWebViewClient();
        // The url parameter is URL-decoded before it is opened.
        client.shouldOverrideUrlLoading(webView, "mraid://open?url=https%3A%2F%2Fshop.example%2Fitem");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/item", opened.getDataString());

        client.shouldOverrideUrlLoading(webView, "mraid://playVideo?url=https%3A%2F%2Fcdn.example%2Fa.mp4");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());

        client.shouldOverrideUrlLoading(webView, "mraid://close");
        await(() -> calls.contains("event close"));
        // After the close event the page has dropped its AdManView.
        assertNull(page.adManView);
    }
}
