/*
 * Drives a banner AdManView through its whole life against the local ad server: bind the slot data
 * and listener, attach it to a layout, request, answer through the page bridge, then destroy. The
 * test acts as the ad page by passing the server's own answer to the registered bridge. It reads
 * results only from the shared listener log and the view tree.
 */
package ad.view;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mmc.man.data.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManViewTest extends AdTestBase {

    @Test
    public void bannerViewRequestsShowsAndDestroysItsAd() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdData banner = new AdData();
        banner.S("banner", "1", 1673, 32776, 806397, "", activity.getPackageName(), "KDOL", 320, 50);
        AdManView view = new AdManView(activity);
        view.bindAd(banner, listener);
        view.attachTo(root);
        view.requestAd(new Handler(Looper.getMainLooper()));
        await(() -> view.mzWebView != null && !web(view).loaded.isEmpty());
        assertSame(root, view.getParent());
        assertSame(view, view.mzWebView.webView.getParent());

        bridge(view).adSuccuss("1", "200", serverAnswer(view.mzWebView.requestParams));
        await(() -> calls.contains("success 200"));

        view.onDestroyAd();
        assertNull(view.mzWebView);
        assertEquals(0, view.getChildCount());
        // The destroy event is awaited only after the view has left its parent, so the test does
        // not require it to arrive during onDestroyAd.
        root.removeView(view);
        await(() -> calls.contains("event destroy"));
    }
}
