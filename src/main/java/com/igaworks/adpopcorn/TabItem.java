/*
 * A LinearLayout that is pinned to the bottom of its parent at a given height in dp and holds one
 * grey row with a small spinner and a text view beside it. The text starts empty; callers find the
 * row and the text by ids 0 and 1 to fill in or hide them.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "load more" row at the bottom of the offerwall: a row (id 0) with a spinner and its text
 * (id 1), shown while the next page loads.
 */
public class TabItem extends LinearLayout {
    public TabItem(Context context, int heightDp) {
        super(context);
        // The FrameLayout.LayoutParams mean the row only honours this height and bottom gravity
        // when it is added to a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, heightDp));
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);

        LinearLayout row = new LinearLayout(context);
        row.setId(0);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.parseColor("#F8F9FA"));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The spinner is forced into a 16dp square. The text gets 8dp of left padding to keep it
        // off the spinner.
        int spinner = DisplayUtil.dpToPx(context, 16);
        row.addView(new ProgressBar(context), new LayoutParams(spinner, spinner));
        TextView text = new TextView(context);
        text.setId(1);
        text.setTextColor(Color.parseColor("#808C99"));
        text.setPadding(DisplayUtil.dpToPx(context, 8), 0, 0, 0);
        row.addView(text);
    }
}
