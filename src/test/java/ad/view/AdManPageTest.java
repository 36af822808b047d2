/*
 * Robolectric tests that drive AdManPage through its web bridge and check the recorded listener
 * calls. A successful answer shows the dialog, and a click ends in destroy. Device checks fail
 * before any request. Page failures, render timeouts and unreadable answers each reach the
 * listener with their own code. requestPage, bridge, serverAnswer, await and idleFor come from
 * AdTestBase.
 */
package ad.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bridge.AdBridge;
import bridge.AdWebViewController;

@RunWith(RobolectricTestRunner.class)
public class AdManPageTest extends AdTestBase {

    @Test
    public void showsTheAdInADialogAndReportsClickAndDestroy() throws Exception {
        AdManPage page = requestPage(interstitial());
        AdBridge bridge = bridge(page.adManView);

        // The answer is built from the request parameters the web view sent and is delivered
        // through the bridge, as the page would deliver it.
        bridge.adSuccuss("2", "200", serverAnswer(page.adManView.mzWebView.requestParams));
        await(() -> calls.contains("success 200"));
        assertTrue(page.dialog.isShowing());
        // The ad's web view must be attached inside the AdManView shown in the dialog.
        assertSame(page.adManView, page.adManView.mzWebView.webView.getParent());

        bridge.adEvent("adclick", "", "");
        // events reach the listener from their own threads, in no fixed order
        await(() -> calls.containsAll(List.of("event adclick", "event destroy")));
        // After destroy, the page has released both its dialog and its view.
        assertNull(page.dialog);
        assertNull(page.adManView);
    }

    @Test
    public void deviceGatesFailBeforeAnyRequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails with 1000, and the view never gets a web view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdManPage offline = new AdManPage(activity);
        offline.setData(interstitial(), listener);
        offline.request(null);
        await(() -> calls.contains("fail 1000"));

        // With the screen also turned off, the second page must report 4000 and never create a
        // dialog.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        AdManPage screenOff = new AdManPage(activity);
        screenOff.setData(interstitial(), listener);
        screenOff.request(null);
        await(() -> calls.contains("fail 4000"));
        assertNull(offline.adManView.mzWebView);
        assertNull(screenOff.dialog);
    }

    @Test
    public void pageFailuresAndRenderTimeoutReachTheListener() throws Exception {
        AdManPage page = requestPage(interstitial());
        // A failure sent by the page reaches the listener with the page's own code.
        bridge(page.adManView).adFail("2", "400", "{\"code\":\"400\"}");
        await(() -> calls.contains("fail 400"));

        AdManPage slow = requestPage(interstitial());
        // Starting a page load that never finishes lets the render timer run out.
        web(slow.adManView).getWebViewClient().onPageStarted(slow.adManView.mzWebView.webView, "about:blank", null);
        // Advancing the clock by the controller's timeout must produce 408 and remove the dialog.
        idleFor(AdWebViewController.timeoutMs);
        await(() -> calls.contains("fail 408"));
        assertNull(slow.dialog);

        // an answer whose background colour the app cannot read fails, and only fails
        AdManPage unreadable = requestPage(interstitial());
        // A good answer with only bg_color changed to transparent must end in 499.
        JSONObject answer = new JSONObject(serverAnswer(unreadable.adManView.mzWebView.requestParams)).put("bg_color", "transparent");
        bridge(unreadable.adManView).adSuccuss("2", "200", answer.toString());
        await(() -> calls.contains("fail 499"));
        // Listener calls arrive from other threads, so the test waits briefly and drains the main
        // looper before checking that no success followed the failure.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calls.contains("success 200"));
    }
}
