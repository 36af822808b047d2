package com.igaworks.adpopcorn;

import android.content.Context;

/**
 * The AdPopcorn reward SDK's entry points that the app calls. The offerwall screens in this package are not in the
 * build yet, so both do nothing.
 */
public final class Adpopcorn {
    private Adpopcorn() {}

    public static void setUserId(Context context, String id) {
    }

    public static void openOfferwall(Context context) {
    }
}
