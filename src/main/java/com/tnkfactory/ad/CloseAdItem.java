package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The exit ad shown when the user leaves the app. The ad engine (com.tnkfactory.ad.reward) is not in the build yet,
 * so no ad is loaded: show reports an error to the listener, which lets the app ask about leaving on its own.
 */
public class CloseAdItem extends AdItem {
    private CloseAdListener listener;

    public CloseAdItem(Context context, String placementId) {
    }

    public void setListener(CloseAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError();
        });
    }

    /** Callbacks of the exit ad; each does nothing unless overridden. */
    public abstract static class CloseAdListener {
        public void onShow(AdItem item) {
        }

        public void onClickAd(AdItem item) {
        }

        public void onCancel() {
        }

        public void onConfirm() {
        }

        public void onError() {
        }
    }
}
