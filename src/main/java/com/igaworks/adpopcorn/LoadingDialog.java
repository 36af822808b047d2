/*
 * A dialog that shows a campaign's banner above its title and condition, with close and join
 * buttons below. PopupDialogs.box builds the dimmed frame and text, and the banner is inserted at
 * its top. ImageLoader then fills the banner from the campaign's banner URL. The banner and the
 * join button share one listener.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The offerwall's choice ad: the special campaign's banner, shown once a day as the offerwall
 * opens. Tapping the banner or the join button goes to the listener; close dismisses.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int theme, int screenWidth, Campaign campaign, View.OnClickListener listener) {
        super(context, theme);
        StringResources2 strings = StringResources2.getInstance();
        LinearLayout box = PopupDialogs.box(this, campaign.getTitle(), campaign.getCampaignCondition());
        AppIconView banner = new AppIconView(context, 0);
        banner.setScaleType(ImageView.ScaleType.FIT_XY);
        banner.setBackgroundColor(Color.parseColor("#F1F2F4"));
        banner.setOnClickListener(listener);
        int width = DisplayUtil.dpToPx(context, 300);
        // Index 0 puts the banner above the title and message that box already added. Its height
        // comes from CampaignItemView.scaleBy720 applied to the box's 300dp width.
        box.addView(banner, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CampaignItemView.scaleBy720(width)));
        ImageLoader.load(context, campaign.getBannerImageUrl(), banner, 0, 0, null);
        // Close only dismisses this dialog, while join goes to the same listener as a tap on the
        // banner.
        box.addView(PopupDialogs.buttons(context, strings.closeText, v -> dismiss(), strings.participateText, listener));
    }
}
