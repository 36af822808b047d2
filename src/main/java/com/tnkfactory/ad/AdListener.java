package com.tnkfactory.ad;

/** Callbacks of an {@link AdItem}; each does nothing unless overridden. */
public class AdListener {
    public void onLoad(AdItem item) {
    }

    public void onShow(AdItem item) {
    }

    public void onClose(AdItem item, int type) {
    }

    public void onVideoCompletion(AdItem item, int result) {
    }

    public void onError(AdItem item, AdError error) {
    }
}
