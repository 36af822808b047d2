/*
 * For each request, HttpRequestThread calls exactly one of these methods once; CallbackWrapper
 * moves both onto the main thread.
 */
package com.tnkfactory.ad.pub.request;

/** Told the server's answer to a request, or why it failed. */
public interface ResponseListener {
    void onResponse(Object answer);

    void onError(Throwable error);
}
