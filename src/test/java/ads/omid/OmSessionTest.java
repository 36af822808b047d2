/*
 * Checks that an ad answer carrying a verification entry starts an open-measurement session on the
 * ad's own WebView, and that destroying the page finishes that session and drops the tracker.
 */
package ads.omid;

import static org.junit.Assert.*;

import com.iab.omid.library.cjnet1.adsession.AdSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.view.AdManPage;
import ad.view.AdTestBase;
import bridge.AdWebViewController;

@RunWith(RobolectricTestRunner.class)
public class OmSessionTest extends AdTestBase {

    @Test
    public void verificationInTheAnswerStartsAMeasuredSession() throws Exception {
        AdManPage page = requestPage(interstitial());
        AdWebViewController controller = page.adManView.mzWebView;
        JSONObject verification = new JSONObject().put("vendor", "vendor.example-omid").put("verificationparameters", "p=1")
                .put("javascriptresource", new JSONObject().put("apiframework", "omid").put("url", server.url() + "/verify/omid.js"));
        // The server's answer is kept as is, and only a verification array with one omid script
        // served by the local server is added. That is why exactly one verification script is
        // expected.
        JSONObject answer = new JSONObject(serverAnswer(controller.requestParams)).put("verification", new JSONArray().put(verification));
        bridge(page.adManView).adSuccuss("2", "200", answer.toString());

        // Each link is null-checked in turn, since the tracker and its events may not exist yet
        // when adSuccuss returns.
        await(() -> controller.videoTracker != null && controller.videoTracker.adEvents != null
                && controller.videoTracker.adEvents.isImpressionOccurred());
        OmSessionBase session = controller.videoTracker;
        assertTrue(session instanceof OmBannerSession);
        AdSession adSession = session.adSession;
        assertTrue(adSession.isStarted());
        assertTrue(session.adEvents.isLoaded());
        assertSame(controller.webView, adSession.getAdView());
        assertEquals(1, session.verificationScripts.size());

        // adSession is held in a local so its finished state can still be checked after destroy
        // has cleared videoTracker.
        page.destroy("test", true);
        assertTrue(adSession.isFinished());
        assertNull(controller.videoTracker);
    }
}
