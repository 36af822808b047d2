/*
 * Only a failed placement load is reported, as a message string.
 */
package com.igaworks.adpopcorn.benefit;

/** Result of requesting a benefit placement. */
public interface ApBenefitPlacementEventListener {
    void onPlacementLoadFailed(String message);
}
