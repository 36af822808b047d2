/*
 * Holds one ad request: its placement key, an id unique in the process, and the listener and views
 * that a subclass shows the ad with. Subclasses supply run.
 */
package com.tnkfactory.ad.reward;

import android.view.View;

import com.tnkfactory.ad.TnkAdListener;

import java.util.concurrent.atomic.AtomicInteger;

/** An ad asked for a placement (key), with its listener and the app's views; run is its timeout. */
abstract class AdRequest implements Runnable {
    private static final AtomicInteger lastId = new AtomicInteger();
    /**
     * The counter is atomic, so ids start at 1 and requests made at the same time never share one.
     */
    private final int id = lastId.incrementAndGet();
    private final String key;
    boolean inUse = false;
    boolean showImmediately = false;
    TnkAdListener listener;
    View view;
    View otherView;

    AdRequest(String key) {
        this.key = key;
    }

    int getId() {
        return id;
    }

    String getKey() {
        return key;
    }
}
