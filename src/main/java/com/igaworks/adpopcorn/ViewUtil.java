/*
 * Recursively clears image drawables and backgrounds from a view and all of its descendants, then
 * empties each group on the way back up.
 */
package com.igaworks.adpopcorn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Lets go of a view tree's images and children when a screen or row is done with. */
public class ViewUtil {
    public static void releaseViews(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are released before their parent group is emptied, so each subtree is still
            // reachable while it is walked.
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            // an AdapterView's children belong to its adapter, which removes them itself
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
