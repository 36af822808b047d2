/*
 * Finishes the OMID session that AdEventListener attaches it to. It turns the controller's
 * pendingEvents into verification script resources on videoTracker and creates the OM objects for
 * the ad WebView. It then starts the ad session once, applies VAST properties for one ad kind, and
 * signals that the ad loaded. A malformed URL or a null resource abandons all of that, but the
 * impression is still reported whenever videoTracker exists.
 */
package bridge;

import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.VerificationScriptResource;
import com.iab.omid.library.cjnet1.adsession.media.PlayerState;
import com.iab.omid.library.cjnet1.adsession.media.Position;
import com.meverage.sdk.model.VerificationData;

import java.net.URL;
import java.util.ArrayList;

import ads.omid.OmSessionBase;
import logging.AdLog;

public final class OmidSessionStarter {
    public final AdEventListener listener;

    public OmidSessionStarter(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reads pendingEvents from the controller at call time, so only entries added by then become
     * verification scripts.
     */
    public final void startVerification() {
        AdWebViewController adWebViewController = this.listener.holder.manager;
        ArrayList<VerificationData> verificationList = adWebViewController.pendingEvents;
        // A verification script that cannot be built skips the session start.
        verify:
        {
            // An empty list or a missing videoTracker skips setup and goes straight to the
            // impression.
            if (verificationList != null && verificationList.size() > 0) {
                OmSessionBase omSessionBase = adWebViewController.videoTracker;
                if (omSessionBase != null) {
                    ArrayList<VerificationData> scripts = adWebViewController.pendingEvents;
                    if (scripts != null) {
                        int size = scripts.size();
                        if (size > 0) {
                            int k = 0;
                            while (k < size) {
                                VerificationData verificationScript = scripts.get(k);
                                try {
                                    // A malformed url throws into the catch and abandons the whole
                                    // setup; scripts added before it stay on the tracker.
                                    URL verificationUrl = new URL(verificationScript.url);
                                    VerificationScriptResource verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(verificationScript.vendor, verificationUrl, verificationScript.parameters);
                                    if (verificationScriptResource == null) {
                                        break verify;
                                    }
                                    omSessionBase.verificationScripts.add(verificationScriptResource);
                                    k++;
                                } catch (Exception e) {
                                    if (AdLog.debug) {
                                        e.printStackTrace();
                                    }
                                    break verify;
                                }
                            }
                            // The tracker is assigned before createOmObject builds the OM objects
                            // for the ad WebView.
                            adWebViewController.videoTracker.tracker = new OmTracker();
                            adWebViewController.videoTracker.createOmObject(adWebViewController.webView);
                            OmSessionBase session = adWebViewController.videoTracker;
                            AdLog.debug(session.tag.concat("  sessionStart"));
                            // sessionStarted is set before start(), so at most one start is
                            // attempted. A throw or a missing adSession resets it to false and
                            // sends message 3 instead of 2.
                            if (!session.sessionStarted) {
                                AdSession adSession = session.adSession;
                                if (adSession != null) {
                                    try {
                                        session.sessionStarted = true;
                                        adSession.start();
                                        session.sendMessage(2);
                                        AdLog.debug(session.tag + "  sessionStart success");
                                    } catch (Exception e) {
                                        if (AdLog.debug) {
                                            e.printStackTrace();
                                        }
                                        AdLog.debug(session.tag.concat("  sessionStart fail"));
                                        session.sessionStarted = false;
                                        session.sendMessage(3);
                                    }
                                } else {
                                    AdLog.debug(session.tag.concat("  sessionStart fail"));
                                    session.sessionStarted = false;
                                    session.sendMessage(3);
                                }
                            }
                            if (adWebViewController.videoTracker != null) {
                                // VAST properties are set only when adData.c() returns "4". The
                                // first argument is true only if both F() and v() return "1",
                                // followed by n(), PREROLL and whether h() returns "1".
                                if ("4".equals(adWebViewController.adData.c())) {
                                    adWebViewController.videoTracker.setVastProperties(adWebViewController.adData.F().equals("1") && adWebViewController.adData.v().equals("1"), adWebViewController.adData.n(), Position.PREROLL, adWebViewController.adData.h().equals("1"));
                                }
                                // onLoaded runs after any VAST properties have been set.
                                adWebViewController.videoTracker.onLoaded();
                            }
                        }
                    }
                }
            }
        }
        // The impression with NORMAL player state is reported whenever a tracker exists, including
        // after an abandoned setup.
        OmSessionBase videoTracker = this.listener.holder.manager.videoTracker;
        if (videoTracker != null) {
            videoTracker.onImpression(PlayerState.NORMAL);
        }
    }
}
