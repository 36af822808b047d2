/*
 * Wraps one inflated item layout in a RelativeLayout and hands out its parts by the ids that
 * TnkAdItemLayout names, so a layout may leave any part out. The list's binder fills the cell
 * through the getters. showBanner turns the cell into a banner-only cell, and setBgColor tints the
 * inflated root.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** One list cell, inflated from the item layout; a banner cell shows only its banner image. */
@SuppressLint("ViewConstructor")
class AdItemView extends RelativeLayout {
    private final TnkAdItemLayout layout;
    private final View content;

    private AdItemView(Context context, TnkAdItemLayout layout) {
        super(context);
        this.layout = layout;
        // Inflated with attachToRoot false and then added as the only child, so the getters search
        // only this layout's tree.
        content = LayoutInflater.from(context).inflate(layout.layout, this, false);
        addView(content);
    }

    static AdItemView createView(Context context, TnkAdItemLayout layout, int columns) {
        AdItemView view = new AdItemView(context, layout);
        // Full width, with the height taken from the content, as a list row needs.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private <T extends View> T find(int id) {
        // An id of 0 means the layout has no such part, and the getter returns null without
        // searching; an id not found also gives null.
        return id == 0 ? null : content.findViewById(id);
    }

    TextView getTitleView() { return find(layout.idTitle); }

    TextView getSubtitleView() { return find(layout.idSubtitle); }

    ImageView getIconView() { return find(layout.idIcon); }

    ImageView getFeatureView() { return find(layout.idFeature); }

    TextView getTagView() { return find(layout.idTag); }

    TextView getPointView() { return find(layout.idPoint); }

    TextView getPointUnitView() { return find(layout.idPointUnit); }

    TextView getCampnView() { return find(layout.idCampn); }

    ImageView getBannerView() { return find(layout.idBanner); }

    /** Shows the banner image in place of the ad's own views. */
    void showBanner(Context context) {
        // A layout without a banner id leaves the cell unchanged.
        ImageView banner = getBannerView();
        if (banner == null) return;
        // Only the direct children of the layout's root are toggled, and the root has to be a
        // ViewGroup. The banner view must be one of those children to stay visible.
        for (int i = 0; i < ((android.view.ViewGroup) content).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) content).getChildAt(i);
            child.setVisibility(child == banner ? View.VISIBLE : View.GONE);
        }
    }

    void setBgColor(int color) {
        content.setBackgroundColor(color);
    }
}
