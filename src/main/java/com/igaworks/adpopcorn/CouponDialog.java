/*
 * Builds the pre-join dialog on top of the box from PopupDialogs.box. The box gets a head row with
 * the icon and the reward, an optional condition text, a menu link and the join button. One
 * listener is shared by both clickable views and tells them apart by their ids.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A campaign's detail before joining: icon, title, reward, what to do, and the join button. The
 * listener gets the join button (id 0) and, for an offerwall's menu, the menu link (id 1).
 */
public class CouponDialog extends Dialog {
    public CouponDialog(Context context, int theme, Campaign campaign, StringResources2 strings, boolean landscape,
            View.OnClickListener listener, boolean multiWindow) {
        super(context, theme);
        // PopupDialogs.box supplies the layout; the title and description come from the campaign.
        LinearLayout box = PopupDialogs.box(this, campaign.getTitle(), campaign.getDescription());
        int pad = DisplayUtil.dpToPx(context, 20);

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(pad, 0, pad, pad / 2);
        int icon = DisplayUtil.dpToPx(context, 48);
        AppIconView iconView = new AppIconView(context, DisplayUtil.dpToPx(context, 10));
        head.addView(iconView, new LinearLayout.LayoutParams(icon, icon));
        ImageLoader.load(context, campaign.getIconUrl(), iconView, icon, icon, null);
        TextView reward = new TextView(context);
        // Groups the amount in thousands: 12345 is shown as "12,345".
        String amount = new DecimalFormat("###,###").format(campaign.getRewardAmount());
        // A null reward unit is shown as empty, so the text reads "+12,345 " with a trailing
        // space.
        TextStyler.setStyledText(reward, "+" + amount + " " + (campaign.getRewardUnit() == null ? "" : campaign.getRewardUnit()), 16,
                Color.parseColor("#4268EC"), null, 0, 1, TextUtils.TruncateAt.END, true);
        reward.setPadding(pad / 2, 0, 0, 0);
        head.addView(reward);
        // Places the head row right after the box's first child, or at index 0 when the box has no
        // children.
        box.addView(head, Math.min(1, box.getChildCount()));

        // The condition text is added only when TextStyler.hasText accepts it; otherwise no view
        // takes its place.
        if (TextStyler.hasText(campaign.getCampaignCondition())) {
            TextView condition = new TextView(context);
            TextStyler.setStyledText(condition, campaign.getCampaignCondition(), 13, Color.parseColor("#495057"), null, 0, 0, null, false);
            condition.setPadding(pad, 0, pad, pad);
            box.addView(condition);
        }
        TextView menu = new TextView(context);
        // Id 1 is how the shared listener tells the menu link apart from the join button, which
        // has id 0.
        menu.setId(1);
        TextStyler.setStyledText(menu, strings.menuText, 12, Color.parseColor("#808C99"), null, 0, 1, TextUtils.TruncateAt.END, false);
        menu.setGravity(Gravity.RIGHT);
        menu.setPadding(pad, 0, pad, pad / 2);
        menu.setOnClickListener(listener);
        box.addView(menu);
        View join = PopupDialogs.button(context, strings.participateText, listener, Color.parseColor("#4268EC"), Color.WHITE);
        join.setId(0);
        // The join button spans the full width at 46 dp high and is added last, so it sits below
        // everything else.
        box.addView(join, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 46)));
    }
}
