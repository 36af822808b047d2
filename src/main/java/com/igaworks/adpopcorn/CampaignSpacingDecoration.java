/*
 * Gives every item of a RecyclerView the same right-hand gap in pixels, including the last item.
 * The left, top and bottom offsets stay 0.
 */
package com.igaworks.adpopcorn;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps a gap (px) on the right of each page of a carousel, where the next page peeks in. */
public class CampaignSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public CampaignSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right edge is set; the other sides of outRect keep the 0 they arrive with.
        outRect.right = space;
    }
}
