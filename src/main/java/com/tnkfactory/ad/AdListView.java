/*
 * Adds a replaceable state listener and a refresh entry point to AdWallListView; the protected
 * constructor leaves creation to inflate or to subclasses.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.tnkfactory.ad.common.OnAdListStateListener;
import com.tnkfactory.ad.reward.AdWallListView;

/** The offer wall's list view that the app and the SDK's screens create. */
@SuppressLint("ViewConstructor")
public class AdListView extends AdWallListView {
    private OnAdListStateListener stateListener;

    protected AdListView(Activity activity, TnkLayout layout, boolean isPopupStyle, AdListType listType, int id) {
        super(activity, layout, isPopupStyle, listType, id);
    }

    /** A list of one kind; a popup-style list is a centred box over the activity. */
    public static AdListView inflate(Activity activity, TnkLayout layout, boolean isPopupStyle, AdListType listType, int id) {
        // A null layout falls back to getBlueTabStyle_01, the same default that AdWallActivity
        // uses when its layout extra is missing.
        return new AdListView(activity, layout == null ? TemplateLayoutUtils.getBlueTabStyle_01() : layout, isPopupStyle, listType, id);
    }

    public void setListener(OnAdListStateListener listener) {
        // Only one listener is held: setting another replaces it, and null turns notification off.
        stateListener = listener;
    }

    /** Loads the list again from its first page and tells the tab. */
    public void refreshList() {
        loadAdList(null, 0);
        // The listener is told right after loadAdList returns; with no listener set, only the
        // reload happens.
        if (stateListener != null) stateListener.onRefresh();
    }
}
