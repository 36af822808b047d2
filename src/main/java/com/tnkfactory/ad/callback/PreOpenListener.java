/*
 * A single callback; ListScrollListener implements it to start paging.
 */
package com.tnkfactory.ad.callback;

/** Told when the list draws its "more" row, the marker after the items loaded so far. */
public interface PreOpenListener {
    void onPreOpen();
}
