/*
 * Checks how ad links leave the app. A click that the ad WebView intercepts is reported as an
 * adclick event and then opened as a VIEW intent. For a scheme that no installed app handles,
 * LinkHandler.openUrl falls back first to a store page and then to a web page or a store search.
 */
package app.ads2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.view.AdManPage;
import ad.view.AdTestBase;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest extends AdTestBase {

    @Test
    public void clickOnTheAdReportsItAndOpensTheLink() throws Exception {
        AdManPage page = requestPage(interstitial());
        WebView webView = page.adManView.mzWebView.webView;
        String click = server.url() + "/click?section=806397";
        // Returning true means the WebView does not load the click URL itself and the app handles
        // it.
        assertTrue(web(page.adManView).getWebViewClient().shouldOverrideUrlLoading(webView, click));
        await(() -> calls.contains("event adclick"));
        // Looper time is advanced 300 ms before the started activity is read, allowing for work
        // the click posts with a delay.
        idleFor(300);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(click, opened.getDataString());
    }

    /** Registers an app that opens VIEW links of the scheme. */
    private void installHandler(String scheme) {
        ComponentName app = new ComponentName("handler." + scheme, "handler." + scheme + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void missingAppFallsBackToTheStoreThenTheBrowser() throws Exception {
        // With checkActivities on, starting an intent that no registered activity resolves throws.
        // That is what makes openUrl try its fallbacks.
        shadowOf(activity.getApplication()).checkActivities(true);
        installHandler("https");
        // Only https links have a handler at this point, so the app's store page is opened as an
        // https link.
        LinkHandler.openUrl(activity, "coupang://home");
        assertEquals("https://play.google.com/store/apps/details?id=com.coupang.mobile",
                shadowOf(activity).getNextStartedActivity().getDataString());

        installHandler("market");
        LinkHandler.openUrl(activity, "coupang://home");
        // Once market links resolve, the same call opens the market details page instead.
        assertEquals("market://details?id=com.coupang.mobile", shadowOf(activity).getNextStartedActivity().getDataString());

        // For an intent: URL, the package is taken from its package= part.
        LinkHandler.openUrl(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no package known, the scheme itself becomes the market search term.
        LinkHandler.openUrl(activity, "unknownapp://x");
        assertEquals("market://search?q=unknownapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
