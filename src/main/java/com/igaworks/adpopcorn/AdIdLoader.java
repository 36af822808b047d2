/*
 * Keeps one process-wide loader and caches the first advertising id result in a volatile field, so
 * every thread sees it once written. requestAdInfo answers from that cache or starts an
 * AdRequester with the stored context.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import requester.AdRequester;

/**
 * Reads the device's advertising id once, through the app's AdRequester (the advertising id
 * service), and keeps it for later requests.
 */
public class AdIdLoader {
    private static AdIdLoader instance;
    private final Context context;
    private volatile AdIdClient.AdInfo adInfo;

    private AdIdLoader(Context context) {
        // The application context is kept when there is one, so the singleton does not hold an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so two first calls cannot create two loaders; the context passed on later
     * calls is ignored.
     */
    public static synchronized AdIdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdIdLoader(context);
        }
        return instance;
    }

    /**
     * A known id goes to the callback at once and is also returned. Otherwise the id is requested
     * and null is returned; the callback then gets it on a worker thread, since callers send
     * requests from it.
     */
    public AdIdClient.AdInfo requestAdInfo(Context context, AdIdClient.AdInfoCallback callback) {
        // The field is read once into a local, so the null check and the callback see the same
        // value.
        AdIdClient.AdInfo known = adInfo;
        if (known != null) {
            callback.onResult(known);
            return known;
        }
        // Calls made before the first answer each start their own request, and each answer
        // overwrites adInfo.
        new AdRequester(this.context, (adId, isLimit) -> {
            adInfo = new AdIdClient.AdInfo(adId, isLimit);
            new Thread(() -> callback.onResult(adInfo)).start();
        }).request();
        return null;
    }
}
