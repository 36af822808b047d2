package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * The TNK SDK's entry points that the app calls. The offerwall engine in com.tnkfactory.ad.reward is not in the build
 * yet, so both do nothing.
 */
public final class TnkSession {
    private TnkSession() {}

    public static void setUserName(Context context, String name) {
    }

    public static void showAdList(Activity activity) {
    }
}
