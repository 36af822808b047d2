/*
 * A RelativeLayout that builds a fixed white bar of a given height in dp and lays out four
 * children by rule. The back and menu icons are 24dp squares centred vertically, and the title is
 * centred in the whole bar. The close text sits at the right, and the menu is placed to its left
 * through id 3. Callers locate the children by these ids to attach their click handling.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.renewal.ApRewardStyle;

/**
 * The offerwall's title bar: back button (id 0), title (id 1), menu button (id 2) and the close
 * button (id 3), from left to right.
 */
public class TitleBarView extends RelativeLayout {
    public TitleBarView(Context context, int heightDp) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int height = DisplayUtil.dpToPx(context, heightDp);
        int icon = DisplayUtil.dpToPx(context, 24);

        ImageView back = new ImageView(context);
        back.setId(0);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_back_btn.png", back, false);
        LayoutParams backParams = new LayoutParams(icon, icon);
        backParams.leftMargin = DisplayUtil.dpToPx(context, 12);
        backParams.addRule(CENTER_VERTICAL);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(back, backParams);

        TextView title = new TextView(context);
        title.setId(1);
        // A non-null ApRewardStyle.offerwallTitle overrides the default title, and an empty one
        // still wins over the default.
        String text = ApRewardStyle.offerwallTitle != null ? ApRewardStyle.offerwallTitle : StringResources2.getInstance().defaultTitle;
        TextStyler.setStyledText(title, text, 17, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, true);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // The title is centred on the whole bar rather than between the buttons, and it is kept to
        // one line ellipsized at the end, so a long title can run under the icons.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        LinearLayout close = new LinearLayout(context);
        close.setId(3);
        close.setGravity(Gravity.CENTER);
        TextView closeText = new TextView(context);
        TextStyler.setStyledText(closeText, StringResources2.getInstance().closeText, 14, Color.parseColor("#495057"), null, 0, 1, TextUtils.TruncateAt.END, false);
        close.addView(closeText);
        // The close container takes the full bar height, so the touch area is taller than its
        // text.
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        closeParams.rightMargin = DisplayUtil.dpToPx(context, 12);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(close, closeParams);

        ImageView menu = new ImageView(context);
        menu.setId(2);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_menu.png", menu, false);
        LayoutParams menuParams = new LayoutParams(icon, icon);
        menuParams.rightMargin = DisplayUtil.dpToPx(context, 12);
        menuParams.addRule(CENTER_VERTICAL);
        // The menu's position depends on the close view keeping id 3; if that id changes, the
        // LEFT_OF rule no longer finds it.
        menuParams.addRule(LEFT_OF, 3);
        addView(menu, menuParams);
    }
}
