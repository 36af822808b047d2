/*
 * Logs each ad callback from AdManView and then passes it unchanged to that view's adListener.
 * Every method follows the same two steps: a trace line, skipped when the view's quiet flag is
 * set, then forwarding only when a listener is set. Only the success callback reads extra, parsing
 * it as JSON to add the ad_info value to its trace.
 */
package ad.view;

import org.json.JSONObject;

import logging.AdLog;

import ad.listener.AdListener2;

class AdListenerWrapper implements AdListener2 {
    public final AdManView adManView;

    public AdListenerWrapper(AdManView adManView) {
        this.adManView = adManView;
    }

    @Override
    public void onAdSuccessCode(Object src, String adId, String cause, String code, String extra) {
        if (!this.adManView.quiet) {
            String adInfo;
            try {
                JSONObject jsonObject = new JSONObject(extra);
                // ad_info is logged as "0" when the key is missing or JSON null, or when extra
                // cannot be parsed as JSON at all.
                if (jsonObject.has("ad_info") && !jsonObject.isNull("ad_info")) {
                    adInfo = jsonObject.getString("ad_info");
                } else {
                    adInfo = "0";
                }
            } catch (Exception e) {
                adInfo = "0";
            }
            AdLog.trace("S_" + cause + "_" + code + " " + adInfo);
        }
        // With no listener set, the callback is only traced and then dropped.
        if (this.adManView.adListener != null) {
            this.adManView.adListener.onAdSuccessCode(src, adId, cause, code, extra);
        }
    }

    @Override
    public void onAdErrorCode(Object src, String adId, String cause, String code, String extra) {
        if (!this.adManView.quiet) {
            AdLog.trace("ERR_" + cause + "_" + code);
        }
        if (this.adManView.adListener != null) {
            this.adManView.adListener.onAdErrorCode(src, adId, cause, code, extra);
        }
    }

    @Override
    public void onAdFailCode(Object src, String adId, String cause, String code, String extra) {
        if (!this.adManView.quiet) {
            AdLog.trace("F_" + cause + "_" + code);
        }
        if (this.adManView.adListener != null) {
            this.adManView.adListener.onAdFailCode(src, adId, cause, code, extra);
        }
    }

    @Override
    public void onAdEvent(Object src, String adId, String code, String arg, String extra) {
        if (!this.adManView.quiet) {
            AdLog.trace("E_" + code);
        }
        if (this.adManView.adListener != null) {
            this.adManView.adListener.onAdEvent(src, adId, code, arg, extra);
        }
    }
}
