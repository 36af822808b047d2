/*
 * A base class that stores the context and the server address for subclasses that send requests to
 * serverInfo.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

/** A requester of the publisher SDK: the app's context and the server it sends to (scheme://host:port). */
abstract class RequestBase {
    protected final Context appContext;
    protected final String serverInfo;

    RequestBase(Context appContext, String serverInfo) {
        this.appContext = appContext;
        this.serverInfo = serverInfo;
    }
}
