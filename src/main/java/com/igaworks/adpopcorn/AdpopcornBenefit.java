/*
 * Forwards openPlacement to the manager singleton, which requests the placement by its id; the
 * class has no instances.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.benefit.ApBenefitPlacementEventListener;

/** The SDK's benefit entry point: opens a benefit placement's screen. */
public final class AdpopcornBenefit {
    private AdpopcornBenefit() {}

    /** Asks the server for the placement; its metadata starts the benefit screen, a failure goes to the listener. */
    public static void openPlacement(Context context, String placementId, ApBenefitPlacementEventListener listener) {
        AdPopcornManager.getInstance(context).requestBenefitPlacement(placementId, listener);
    }
}
