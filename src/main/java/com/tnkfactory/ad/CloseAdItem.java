/*
 * Turns the interstitial manager's load and show calls for one placement into an exit prompt. show
 * first checks AdWallApi.hasCode, then asks callRewardUrl to put the ad up, then opens a dialog
 * that cannot be cancelled. The events listener passes the manager's onShow, and onClose with type
 * 1, to the CloseAdListener. Cancel removes the popup found by id 99 and calls load again, so the
 * next show has an ad. The context must be an Activity, because both load and show cast it.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.tnkfactory.ad.common.AdViewFactory;
import com.tnkfactory.ad.reward.AdWallApi;
import com.tnkfactory.ad.reward.PopupAdBase;

/**
 * The exit ad shown when the user leaves the app. load asks the server for the placement's ad;
 * show puts the loaded ad over the activity with the question whether to leave: the answer
 * reaches the listener as onConfirm or onCancel (which takes the ad away), a click on the ad as
 * onClickAd. With no ad loaded, show reports onError, so that the app asks on its own.
 */
public class CloseAdItem extends AdItem {
    /** The id of the SDK's interstitial views. */
    private static final int POPUP_VIEW_ID = 99;

    private final Context context;
    private final String placementId;
    /**
     * May stay null; every call on it is guarded.
     */
    private CloseAdListener listener;

    private final TnkAdListener events = new TnkAdListener() {
        @Override
        public void onShow() {
            if (listener != null) listener.onShow(CloseAdItem.this);
        }

        @Override
        public void onClose(int type) {
            // Only close type 1, a close after a click on the ad, is passed on; other close types
            // are not reported.
            if (type == 1 && listener != null) listener.onClickAd(CloseAdItem.this);
        }
    };

    public CloseAdItem(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(CloseAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Passes null for the two middle arguments, as InterstitialAdItem.load does; the result
        // comes back only through events.
        AdWallApi.bindAdView((Activity) context, placementId, null, null, events);
    }

    @Override
    public void show() {
        if (!AdWallApi.hasCode(context, placementId)) { // no ad of the placement loaded and not yet shown
            if (listener != null) listener.onError();
            return;
        }
        Activity activity = (Activity) context;
        // The ad goes up before the dialog is built; the dialog is a window of its own and sits
        // above the ad view.
        AdWallApi.callRewardUrl(activity, placementId, 0, events);
        new AlertDialog.Builder(activity)
                .setMessage("앱을 종료하시겠습니까?")
                .setNegativeButton("취소", (d, w) -> {
                    // Looks the ad view up in the activity's window by id 99; if it is absent or
                    // is not a PopupAdBase, nothing is removed.
                    View popup = AdViewFactory.getView(activity, POPUP_VIEW_ID);
                    if (popup instanceof PopupAdBase) ((PopupAdBase) popup).removeFromParent();
                    if (listener != null) listener.onCancel();
                    // Reloads so that a later show passes the hasCode check again.
                    load();
                })
                .setPositiveButton("종료", (d, w) -> {
                    // Leaves the ad view in place; what happens next is left to the listener.
                    if (listener != null) listener.onConfirm();
                })
                .setCancelable(false)
                .show();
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
