/*
 * A thin subclass whose only addition is the inflate factory. The private constructor forces
 * creation through that factory, and the varargs types become the array passed on to
 * RwdAdWallView.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.tnkfactory.ad.reward.RwdAdWallView;

/** The offer wall with one tab per kind of list. */
@SuppressLint("ViewConstructor")
public class AdListTabView extends RwdAdWallView {
    private AdListTabView(Activity activity, String title, TnkLayout layout, AdListType[] types) {
        super(activity, title, layout, types);
    }

    public static AdListTabView inflate(Activity activity, String title, TnkLayout layout, AdListType... types) {
        return new AdListTabView(activity, title, layout, types);
    }
}
