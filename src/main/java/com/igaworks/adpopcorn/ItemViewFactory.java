/*
 * Builds one row view that holds two alternative layouts side by side, the list row and the feed
 * row, each found later by its fixed view id. create assembles both trees in order: an outer
 * vertical row, then the list branch (container, background, horizontal content with icon, texts,
 * badge and reward box, then a divider), then the feed branch (image, two texts and a
 * right-aligned reward button). The three private helpers only create views with an id and
 * orientation and fresh match-width, wrap-height params. No state is kept between calls, so each
 * call returns an independent view tree.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a row of CampaignListAdapter. The list row (id 0) holds, in its background (3), the
 * content (1): icon (2), title (4), description (5), the reward box (6) with its text (7) and the
 * badge (8). The feed row (100) holds the image (101), title (102), text (103) and the reward
 * button (106). The adapter shows one of the two.
 */
public class ItemViewFactory {
    /**
     * Every text, image and colour is left unset except the grey divider and image background, so
     * the caller fills the views by id. The caller also hides whichever branch it does not show.
     */
    public static View create(Context context, boolean landscape, boolean inList, int offerwallType, int mode, boolean compact) {
        int pad = DisplayUtil.dpToPx(context, 16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // A view returned to a ListView must carry AbsListView params, so inList picks those;
        // otherwise plain LinearLayout params are used.
        row.setLayoutParams(inList ? new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout container = linear(context, 0, LinearLayout.VERTICAL);
        row.addView(container, matchWrap());
        LinearLayout back = linear(context, 3, LinearLayout.VERTICAL);
        container.addView(back, matchWrap());
        LinearLayout content = linear(context, 1, LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is three quarters of the 16dp side padding: at a density of 2, pad is
        // 32px and the top and bottom are 24px.
        content.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        back.addView(content, matchWrap());

        int icon = DisplayUtil.dpToPx(context, 56);
        AppIconView iconView = new AppIconView(context, DisplayUtil.dpToPx(context, 12));
        iconView.setId(2);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The icon is a fixed 56dp square, cropped to fill it.
        content.addView(iconView, new LinearLayout.LayoutParams(icon, icon));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad * 3 / 4, 0, pad / 2, 0);
        // Zero width with weight 1 gives the text column all the width left over after the icon,
        // badge and reward box, which wrap their content.
        content.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        texts.addView(text(context, 4), matchWrap());
        texts.addView(text(context, 5), matchWrap());

        ImageView badge = new ImageView(context);
        badge.setId(8);
        content.addView(badge, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout rewardBox = linear(context, 6, LinearLayout.HORIZONTAL);
        rewardBox.setGravity(Gravity.CENTER);
        TextView reward = text(context, 7);
        reward.setPadding(pad / 2, pad / 4, pad / 2, pad / 4);
        rewardBox.addView(reward);
        content.addView(rewardBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#F1F2F4"));
        // A 1dp line under the content, inside the background, separates list rows.
        back.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1)));

        // The feed branch is a sibling of container in row, not inside it.
        LinearLayout feed = linear(context, 100, LinearLayout.VERTICAL);
        feed.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(feed, matchWrap());
        ImageView image = new ImageView(context);
        image.setId(101);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#F1F2F4"));
        // The feed image spans the full width at a fixed 180dp height and is cropped to fit.
        feed.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 180)));
        feed.addView(text(context, 102), matchWrap());
        feed.addView(text(context, 103), matchWrap());
        TextView price = text(context, 106);
        price.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 36));
        // In a vertical LinearLayout this gravity pushes the 36dp-high reward button to the right
        // edge.
        priceParams.gravity = Gravity.RIGHT;
        feed.addView(price, priceParams);
        return row;
    }

    private static LinearLayout linear(Context context, int id, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(id);
        layout.setOrientation(orientation);
        return layout;
    }

    private static TextView text(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        return view;
    }

    /**
     * Returns a new params object on each call, so no two views share one.
     */
    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
