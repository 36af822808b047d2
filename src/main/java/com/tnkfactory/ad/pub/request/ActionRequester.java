/*
 * Sends an app event to the ad server on a background request thread. The request carries the app
 * key and device key from the supplied config, plus the event type and event data.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

import com.tnkfactory.ad.pub.AdConfig;
import com.tnkfactory.ad.pub.util.StringTable;
import com.tnkfactory.framework.vo.ValueObject;

import java.util.Map;

public final class ActionRequester extends RequestBase {

	public AdConfig config;
	public ActionRequester(Context appContext, AdConfig config) {
		super(appContext, config.serverInfo);
		this.config = config;
	}

    public final void sendEvent(final int type, Map<String, Object> eventData, final ResponseListener l) {
        ValueObject param = new ValueObject();
        param.add(eventData);
        // The arguments are passed by position in this order. The listener, when given, is wrapped
        // before start() so it is in place before any response arrives.
        HttpRequestThread requestThread = new HttpRequestThread(appContext, serverInfo, StringTable.decode("d66d03d8e0"), StringTable.decode("d66a0e95ec42825dfa7b614c1df638a086df17102b4b"),
                new Object[] { config.appKey, config.deviceKey, type, param }, null);
        requestThread.handler = null;
        if (l != null) {
            requestThread.responseListener = new CallbackWrapper(l);
        }
        requestThread.start();
    }

}
