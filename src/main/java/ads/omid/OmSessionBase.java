/*
 * Shared lifecycle for OM SDK measurement of an ad, subclassed for banner and video. start() must
 * come first: it creates the message handler, activates the SDK and requests the SDK load, whose
 * result comes back through OmResultCallback as handler codes. createOmObject then asks the
 * subclass for an AdSession, wraps it in AdEvents and registers the WebView. The later event
 * methods and finishSession work only on what that step stored. Most failures are logged and
 * swallowed, so callers see them only as null fields.
 */
package ads.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.Omid;
import com.iab.omid.library.cjnet1.adsession.AdEvents;
import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.media.PlayerState;
import com.iab.omid.library.cjnet1.adsession.media.Position;

import java.util.ArrayList;

import app.api.ApiRequest;
import api.OmSdkLoadTask;
import app.network.NetworkTask;
import bridge.OmTracker;
import bridge.OmidSessionStarter;
import logging.AdLog;

public abstract class OmSessionBase {
	/**
	 * Log prefix that subclasses replace in their constructors, after the super constructor has
	 * already logged using this default.
	 */
	public String tag = "MZ_OMCommon";
	public OmTracker tracker;
	public OmidSessionStarter listener;
	/**
	 * Gates finishSession, which acts only while this is true and clears it first, so a repeated
	 * call does nothing.
	 */
	public boolean sessionStarted = false;
	public AdEvents adEvents = null;
	public ArrayList verificationScripts = new ArrayList();
	public Context context = null;
	/**
	 * Null until start() runs, and sendMessage silently drops codes until then.
	 */
	public OmMessageHandler handler = null;
	public AdSession adSession = null;

	public OmSessionBase(final Context context) {
		AdLog.d("OMCommon init");
		this.context = context;
		this.sessionStarted = false;
		String version = Omid.getVersion();
		AdLog.d(tag + " appVersion : " + version);
	}

	/**
	 * The banner subclass keeps these playback hooks as no-ops; the video subclass overrides them.
	 */
	public void onStart(final float duration, final float videoVolume) {
	}

	public void onFirstQuartile() {
	}

	public void onMidpoint() {
	}

	public void onThirdQuartile() {
	}

	public abstract AdSession createAdSession(final WebView webView);

	public void onComplete() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSkipped() {
	}

	public void onVolumeChange(final float volume) {
	}

	public void onClick() {
	}

	/**
	 * Queues the code for OmMessageHandler on the handler's thread instead of handling it inline.
	 */
	public final void sendMessage(final int what) {
		if (this.handler != null) {
			Message msg = new Message();
			msg.what = what;
			this.handler.sendMessage(msg);
		}

	}

	public final void requestOmsdk(final Context context) {
		AdLog.d(tag + "  requestOMSDK");
		ApiRequest request = new OmSdkLoadTask(context, new Message());
		request.callback = new OmResultCallback(this);
		// new Handler() binds to the calling thread's Looper, so requestOmsdk, and therefore
		// start, must run on a thread that has one.
		new NetworkTask(context, new Handler()).execute(new ApiRequest[]{request});
	}

	public void createOmObject(final WebView view) {
		AdLog.d(tag + "  createMoatObject");
		this.adSession = createAdSession(view);
		// This runs even when createAdSession returned null. The outcome is only logged, and
		// registerAdView checks adSession itself.
		this.adEvents = AdEvents.createAdEvents(this.adSession);
		if (this.adEvents == null) {
			AdLog.d(tag + "  createOmObject adEvents fail");
		} else {
			AdLog.d(tag + "  createOmObject adEvents success");
		}

		if (this.adSession == null) {
			AdLog.d(tag + "  createOmObject adSession fail");
		} else {
			AdLog.d(tag + "  createOmObject adSession success");
		}

		registerAdView(view);
	}

	/**
	 * Without a session it only logs; an exception from the SDK is caught, so callers cannot tell
	 * whether registration succeeded.
	 */
	public final void registerAdView(final WebView webView) {
		AdLog.d(tag + "  registerAdView");
		if (this.adSession != null) {
			try {
				this.adSession.registerAdView(webView);
				AdLog.d(tag + "  registerAdView success");
			} catch (Exception ex) {
				if (AdLog.debug) {
					ex.printStackTrace();
				}
				AdLog.d(tag + "  registerAdView fail");
			}
		} else {
			AdLog.d(tag + "  registerAdView fail");
		}

	}

	public void setVastProperties(final boolean isSkippable, final float skipOffset, final Position position, final boolean isAutoPlay) {
	}

	/**
	 * The player state is ignored here; only the video override reads it.
	 */
	public void onImpression(final PlayerState playerState) {
		AdLog.d(tag + "  impression");
		if (this.adEvents != null) {
			try {
				this.adEvents.impressionOccurred();
				AdLog.d("OMimpression success");
			} catch (Exception ex) {
				if (AdLog.debug) {
					ex.printStackTrace();
				}
				AdLog.d("OMimpression fail ");
			}
		} else {
			AdLog.d("OMimpression fail ");
		}
	}

	public void onLoaded() {
		if (this.adEvents != null) {
			try {
				AdLog.d(tag + "  loaded");
				this.adEvents.loaded();
				AdLog.d(tag + "  loaded success");
			} catch (Exception ex) {
				if (AdLog.debug) {
					ex.printStackTrace();
				}
				AdLog.d(tag + "  loaded fail");
			}
		} else {
			AdLog.d(tag + "  loaded fail");
		}
	}

	/**
	 * Each call replaces the handler and resets verificationScripts to a new empty list.
	 */
	public final void start() {
		this.handler = new OmMessageHandler(this);
		AdLog.d(tag + " request");
		AdLog.d(tag + " Version : " + Omid.getVersion());
		AdLog.d(tag + " isActive : " + Omid.isActive());
		this.verificationScripts = new ArrayList();

		try {
			Omid.activate(this.context);
			this.requestOmsdk(this.context);
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException from activation is reported as code 1, the same code the
			// callback posts for a failed load.
			this.sendMessage(1);
			if (AdLog.debug) {
				ex.printStackTrace();
			}
		}

	}

	public final void finishSession() {
		AdLog.d(tag + "  sessionFinish");
		if (this.sessionStarted) {
			this.sessionStarted = false;
			if (this.adSession != null) {
				// On success the session reference is dropped and code 4 is posted. If finish
				// throws, adSession stays set and code 5 is posted.
				try {
					this.adSession.finish();
					this.adSession = null;
					this.sendMessage(4);
					AdLog.d(tag + "  sessionFinish success");
				} catch (Exception ex) {
					if (AdLog.debug) {
						ex.printStackTrace();
					}
					this.sendMessage(5);
					AdLog.d(tag + "  sessionFinish fail");
				}
			} else {
				// Having no session to finish still posts code 4, although it logs a failure.
				this.adSession = null;
				this.sendMessage(4);
				AdLog.d(tag + "  sessionFinish fail");
			}
		}

	}
}
