/*
 * Callbacks through which a tab's list reports a refresh and its ad counts.
 */
package com.tnkfactory.ad.common;

/** The state of an offer wall list shown in a tab. */
public interface OnAdListStateListener {
    void onRefresh();

    void onAdCountChanged(int count);

    void onAdCountLoaded(int count);
}
