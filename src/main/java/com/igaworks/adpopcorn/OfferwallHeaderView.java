/*
 * Builds the header's fixed view tree, whose views the caller finds by id to fill with banners and
 * a counter. A padded container holds a FrameLayout. In that frame, a full-size ViewFlipper takes
 * taps, and a rounded counter label sits over its bottom-right corner. The banner height is
 * derived once from the given width.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * The offerwall's header banner: a container (id 0) holding the rotating banner images (a
 * ViewFlipper, id 1, which reports taps to the listener) and their counter "1/3" (id 2).
 */
public class OfferwallHeaderView extends LinearLayout {
    public OfferwallHeaderView(Context context, int width, boolean landscape, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int margin = DisplayUtil.dpToPx(context, 16);
        // the banners are shown across the width less the side margins
        int height = CampaignItemView.scaleBy720(width - 2 * margin);

        LinearLayout container = new LinearLayout(context);
        container.setId(0);
        container.setPadding(margin, margin / 2, margin, margin / 2);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout frame = new FrameLayout(context);
        // In landscape the banner frame gets half the computed height.
        container.addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, landscape ? height / 2 : height));

        ViewFlipper flipper = new ViewFlipper(context);
        flipper.setId(1);
        flipper.setBackgroundColor(Color.parseColor("#F1F2F4"));
        flipper.setOnClickListener(listener);
        // The flipper fills the whole frame, so a tap anywhere on the banner reaches the listener.
        frame.addView(flipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView counter = new TextView(context);
        counter.setId(2);
        // The counter starts empty, in 10-size white text on one line with an ellipsis. The caller
        // sets its text.
        TextStyler.setStyledText(counter, "", 10, Color.WHITE, null, 0, 1, TextUtils.TruncateAt.END, false);
        GradientDrawable pill = new GradientDrawable();
        // Half-transparent black behind the counter keeps the white text readable over any banner
        // image.
        pill.setColor(Color.parseColor("#80000000"));
        pill.setCornerRadius(DisplayUtil.dpToPx(context, 8));
        counter.setBackground(pill);
        counter.setPadding(margin / 2, 0, margin / 2, 0);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        counterParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Offsets the counter by half a margin from the frame's bottom and right edges.
        counterParams.setMargins(0, 0, margin / 2, margin / 2);
        frame.addView(counter, counterParams);
    }
}
