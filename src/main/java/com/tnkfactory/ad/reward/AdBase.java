/*
 * Keeps the context only when it is an Activity; otherwise activity stays null, and subclasses
 * that show views must check it. api and request are the caller's own objects, not copies.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;

/** A part of the SDK that talks to the server: the client, the request fields and the activity it shows in. */
abstract class AdBase {
    protected Activity activity;
    protected final AdApi api;
    protected final RewardRequest request;

    AdBase(Context context, AdApi api, RewardRequest request) {
        if (context instanceof Activity) activity = (Activity) context;
        this.api = api;
        this.request = request;
    }
}
