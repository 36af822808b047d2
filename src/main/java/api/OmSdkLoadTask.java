/*
 * An ApiRequest whose URL is the script address passed through AdWebViewController.adServer; the
 * inherited method stays GET, and deliver stores the script text in response.
 */
package api;

import android.content.Context;
import android.os.Message;

import app.api.ApiRequest;
import bridge.AdWebViewController;

/**
 * GET of the Open Measurement script from the ad server, made before verification starts.
 */
public final class OmSdkLoadTask extends ApiRequest {
    public OmSdkLoadTask(Context context, Message message) {
        this.url = AdWebViewController.adServer("https://static.adserver.example/sdk/js/omsdk.js");
    }
}
