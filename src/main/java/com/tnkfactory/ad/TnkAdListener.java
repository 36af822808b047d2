/*
 * A class rather than an interface, so users such as CloseAdItem and InterstitialAdItem override
 * only the events they need. Receivers act on the documented codes; for example, CloseAdItem acts
 * only on onClose(1).
 */
package com.tnkfactory.ad;

/** Events of an interstitial or offer wall view; each does nothing unless overridden. */
public class TnkAdListener {
    /** The ad could not be fetched or shown: -1 no ad, -2 no image, -3 timeout, -4 too soon, -5 nothing loaded, -9 server error. */
    public void onFailure(int errorCode) {
    }

    public void onLoad() {
    }

    public void onShow() {
    }

    /** The ad ran to its end (0). */
    public void onVideoCompletion(int result) {
    }

    /** The view closed: 0 by its close button, 1 after a click on the ad, 3 privacy agreement refused. */
    public void onClose(int type) {
    }
}
