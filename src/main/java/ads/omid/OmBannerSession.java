/*
 * Builds the OM SDK session for an HTML display ad shown in a WebView.
 * OmSessionBase.createOmObject calls createAdSession and then registers the same view with the
 * result. The configuration is HTML_DISPLAY, counted from begin-to-render, with the impression
 * owned natively and no media-event owner.
 */
package ads.omid;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet1.adsession.AdSessionContext;
import com.iab.omid.library.cjnet1.adsession.CreativeType;
import com.iab.omid.library.cjnet1.adsession.ImpressionType;
import com.iab.omid.library.cjnet1.adsession.Owner;
import com.iab.omid.library.cjnet1.adsession.Partner;

import java.util.Objects;

import logging.AdLog;

public final class OmBannerSession extends OmSessionBase {
	public OmBannerSession(final Context context) {
		super(context);
		tag = "MZ_OMBanner_Webview";
	}

	@Override
	public final AdSession createAdSession(final WebView view) {
		AdLog.d(tag + " getAdSession");
		AdSession adSession = null;

		try {
			AdSessionConfiguration adSessionConfiguration = null;
			AdSessionContext adSessionContext = null;

			Partner partner = Partner.createPartner("SamplePartner", "3.1.1");

			// A null view leaves both the context and the configuration null, so no session is
			// built and null is returned.
			if (Objects.nonNull(view)) {
				adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, view, "", "");
				adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
			}

			if (adSessionContext != null && adSessionConfiguration != null) {
				adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
			}

			AdLog.d(tag + "  adSessionContext: " + adSessionContext);
			AdLog.d(tag + "  adSessionConfiguration: " + adSessionConfiguration);
			AdLog.d(tag + "  session : " + adSession);
			return adSession;
		} catch (Exception ex) {
			// Any SDK failure is swallowed and is printed only when AdLog.debug is set; the caller
			// gets whatever adSession held, which is null unless creation had already succeeded,
			// and must check for null.
			if (AdLog.debug) {
				ex.printStackTrace();
			}
			return adSession;
		}
	}
}
