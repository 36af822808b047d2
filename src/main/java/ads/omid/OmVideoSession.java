/*
 * Video variant of the OM session. It builds a VIDEO AdSession whose impression and media events
 * are owned by JavaScript, and only when at least one verification script is listed.
 * setVastProperties stores skip and placement details, which onLoaded later turns into
 * VastProperties for the loaded event, so setVastProperties must be called first. The playback
 * callbacks only log. onImpression logs the player state, signals the impression and reports any
 * exception back to the session as a generic error.
 */
package ads.omid;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet1.adsession.AdSessionContext;
import com.iab.omid.library.cjnet1.adsession.CreativeType;
import com.iab.omid.library.cjnet1.adsession.ErrorType;
import com.iab.omid.library.cjnet1.adsession.ImpressionType;
import com.iab.omid.library.cjnet1.adsession.Owner;
import com.iab.omid.library.cjnet1.adsession.Partner;
import com.iab.omid.library.cjnet1.adsession.media.PlayerState;
import com.iab.omid.library.cjnet1.adsession.media.Position;
import com.iab.omid.library.cjnet1.adsession.media.VastProperties;

import java.util.Objects;

import logging.AdLog;

public final class OmVideoSession extends OmSessionBase {
	/**
	 * VAST settings captured by setVastProperties and read only in onLoaded.
	 */
	public boolean isSkippable = false;
	public boolean isAutoPlay = false;
	/**
	 * Used only when isSkippable is true; the non-skippable path ignores it.
	 */
	public float skipOffset = 0.0F;
	public Position position = null;

	public OmVideoSession(final Context context) {
		super(context);
		tag = "OMVideo_native";
	}

	@Override
	public final void onStart(final float duration, final float videoVolume) {
		AdLog.d("OMVideo start");
		AdLog.d("OMVideo volume : " + duration);
		AdLog.d("OMVideo duration : " + videoVolume);
	}

	@Override
	public final void onFirstQuartile() {
		AdLog.d("OMVideo firstQuartile");
	}

	@Override
	public final void onMidpoint() {
		AdLog.d("OMVideo midpoint");
	}

	@Override
	public final void onThirdQuartile() {
		AdLog.d("OMVideo thirdQuartile");
	}

	@Override
	public final void onComplete() {
		AdLog.d("OMVideo complete");
	}

	@Override
	public final void onPause() {
		AdLog.d("OMVideo pause");
	}

	@Override
	public final void onResume() {
		AdLog.d("OMVideo resume");
	}

	@Override
	public final void onSkipped() {
		AdLog.d("OMVideo skipped");
	}

	@Override
	public final void onVolumeChange(final float videoVolume) {
		AdLog.d("OMVideo volumeChange : " + videoVolume);
	}

	@Override
	public final void onClick() {
		AdLog.d("OMVideo click");
	}

	/**
	 * Unlike the base version, this leaves adEvents as it is, so the load and impression events
	 * use whatever AdEvents the field already holds.
	 */
	@Override
	public final void createOmObject(final WebView view) {
		AdLog.d(tag + "  createMoatObject");
		this.adSession = createAdSession(view);
		registerAdView(view);
	}

	@Override
	public final void setVastProperties(
		final boolean isSkippable,
		final float skipOffset,
		final Position position,
		final boolean isAutoPlay) {
		this.isSkippable = isSkippable;
		this.skipOffset = skipOffset;
		this.position = position;
		this.isAutoPlay = isAutoPlay;
	}

	@Override
	public final void onLoaded() {
		AdLog.d("OMVideo isSkip : " + this.isSkippable);
		AdLog.d("OMVideo isAutoPlay : " + this.isAutoPlay);
		AdLog.d("OMVideo skipOffset : " + this.skipOffset);
		// These branches only log. A null position matches none of them and is still passed
		// unchanged into VastProperties.
		if (this.position == Position.MIDROLL) {
			AdLog.d("OMVideo position : MIDROLL");
		} else if (this.position == Position.POSTROLL) {
			AdLog.d("OMVideo position : POSTROLL");
		} else if (this.position == Position.PREROLL) {
			AdLog.d("OMVideo position : PREROLL");
		} else if (this.position == Position.STANDALONE) {
			AdLog.d("OMVideo position : STANDALONE");
		}

		try {
			// For example, isSkippable true, skipOffset 5, autoplay and PREROLL build skippable
			// properties with an offset of 5. With isSkippable false, skipOffset is dropped
			// entirely.
			if (this.isSkippable) {
				VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableMedia(
					this.skipOffset,
					this.isAutoPlay,
					this.position);
				this.adEvents.loaded(vastProperties);
			} else {
				VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
					this.isAutoPlay,
					this.position);
				this.adEvents.loaded(vastProperties);
			}
		} catch (Exception ex) {
			// Any exception, including one from a null adEvents, is swallowed here and printed
			// only when AdLog.debug is set.
			if (AdLog.debug) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void onImpression(final PlayerState playerState) {
		AdLog.d("OMVideo impression");
		if (this.adEvents != null) {
			try {
				OmVideoSession.onPlayerStateChange(playerState);
				this.adEvents.impressionOccurred();
			} catch (Exception ex) {
				if (AdLog.debug) {
					ex.printStackTrace();
				}

				// A failed impression is reported to the SDK as a GENERIC session error carrying
				// the exception's message, but only if a session exists.
				ErrorType errorType = ErrorType.GENERIC;
				String message = ex.getMessage();
				if (this.adSession != null) {
					this.adSession.error(errorType, message);
				}

				AdLog.d(tag + "  sessionError : " + message);
			}
		}

	}

	@Override
	public final AdSession createAdSession(final WebView view) {
		AdLog.d(tag + " getAdSession");
		AdLog.d(tag + "  getVerificationScriptResource");
		AdSession adSession = null;

		try {
			AdLog.d(tag + "  verificationScriptResources.size() : " + this.verificationScripts.size());
			// An empty verificationScripts list means no session: null is returned before any SDK
			// object is built.
			if (this.verificationScripts.size() <= 0) {
				AdLog.d(tag + "  verificationScriptResources return false");
				return adSession;
			}

			AdLog.d(tag + "  verificationScriptResources return true");
		} catch (Exception ex) {
			if (AdLog.debug) {
				ex.printStackTrace();
			}

			return adSession;
		}

		try {

			Partner partner = Partner.createPartner("SamplePartner", "3.1.1");
			AdSessionContext adContext = null;
			AdSessionConfiguration config = null;

			if (Objects.nonNull(view)) {
				adContext = AdSessionContext.createHtmlAdSessionContext(partner, view, "", "");
				CreativeType type = CreativeType.VIDEO;
				ImpressionType imp = ImpressionType.BEGIN_TO_RENDER;
				// The same JAVASCRIPT owner goes into both the impression and media-event slots,
				// and the final false leaves verification scripts unisolated.
				Owner no = Owner.JAVASCRIPT;

				config = AdSessionConfiguration.createAdSessionConfiguration(type, imp, no, no, false);
			}

			if (adContext != null && config != null) {
				adSession = AdSession.createAdSession(config, adContext);
			}

			AdLog.d(tag + "  adSessionContext: " + adContext);
			AdLog.d(tag + "  adSessionConfiguration: " + config);
			AdLog.d(tag + "  session : " + adSession);
		} catch (Exception ex) {
			if (AdLog.debug) {
				ex.printStackTrace();
			}
		}

		return adSession;
	}

	/**
	 * Apart from logging this has no effect; a null or unlisted state logs only the first line.
	 */
	public static void onPlayerStateChange(final PlayerState playerState) {
		AdLog.d("OMVideo playerStateChange");
		if (playerState == PlayerState.COLLAPSED) {
			AdLog.d("OMVideo PlayerState : COLLAPSED");
		} else if (playerState == PlayerState.EXPANDED) {
			AdLog.d("OMVideo PlayerState : EXPANDED");
		} else if (playerState == PlayerState.FULLSCREEN) {
			AdLog.d("OMVideo PlayerState : FULLSCREEN");
		} else if (playerState == PlayerState.MINIMIZED) {
			AdLog.d("OMVideo PlayerState : MINIMIZED");
		} else if (playerState == PlayerState.NORMAL) {
			AdLog.d("OMVideo PlayerState : NORMAL");
		}

	}
}
