/*
 * Static helpers that create a view, give it layout params and an id in one step, and find views
 * by id later. This lets callers such as CloseAdItem reach a popup by its id from anywhere in the
 * activity.
 */
package com.tnkfactory.ad.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Builds the SDK's views with their ids and layout params, and finds them again by id. */
public final class AdViewFactory {
    private AdViewFactory() {}

    /** The view with this id anywhere in the activity's window, or null. */
    public static View getView(Activity activity, int id) {
        // Searching from the decor view also finds views added over the content, such as an ad
        // popup; only the first match comes back, so an id must be unique in the window.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public static View findView(ViewGroup parent, int id) {
        // Searches only the parent and its descendants.
        return parent.findViewById(id);
    }

    /**
     * Shared by every create method; it gives back the same view typed as T, so callers need no
     * cast.
     */
    private static <T extends View> T with(T view, ViewGroup.LayoutParams params, int id) {
        view.setLayoutParams(params);
        // The id is what getView and findView look for later.
        view.setId(id);
        return view;
    }

    public static ImageView createImageView(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new ImageView(context), params, id);
    }

    public static Button createButton(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new Button(context), params, id);
    }

    public static TextView createTextView(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new TextView(context), params, id);
    }

    public static LinearLayout createLinearLayout(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new LinearLayout(context), params, id);
    }

    public static ScrollView createScrollView(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new ScrollView(context), params, id);
    }

    public static ViewGroup createGroupLayout(Context context, ViewGroup.LayoutParams params, int id) {
        // Builds a RelativeLayout, typed only as ViewGroup.
        return with(new RelativeLayout(context), params, id);
    }

    public static CheckBox createCheckBox(Context context, ViewGroup.LayoutParams params, int id) {
        return with(new CheckBox(context), params, id);
    }
}
