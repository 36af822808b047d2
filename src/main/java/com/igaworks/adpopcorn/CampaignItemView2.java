/*
 * Builds the view tree for one campaign item, with ids that callers use to find each part. Inside
 * the item is a bordered background holding a 40 dp icon, a title block with three text views, and
 * a button. Below them is a cover layout that starts with no height. Only inList affects the
 * layout here: it decides which kind of LayoutParams the item gets.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One campaign item of SpecialOfferView: a border (id 0) around the background (1) with the icon
 * (2) and the title block (3): name (4), reward text (5), amount (6) and the button (7). id 100 is
 * the cover shown when the item is hidden.
 */
public class CampaignItemView2 extends LinearLayout {
    /**
     * Private, so items come only from create, which is where the child ids are assigned.
     */
    private CampaignItemView2(Context context) {
        super(context);
    }

    public static CampaignItemView2 create(Context context, boolean inList, boolean landscape, int itemStyle, int mode, boolean large) {
        CampaignItemView2 item = new CampaignItemView2(context);
        item.setOrientation(VERTICAL);
        // Inside a LinearLayout list, a height of 0 with weight 1 splits the parent's height
        // evenly among the items; otherwise the item gets AbsListView params for use as an adapter
        // row.
        item.setLayoutParams(inList ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)
                : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        int pad = DisplayUtil.dpToPx(context, 6);

        LinearLayout border = new LinearLayout(context);
        border.setId(0);
        // The 1 px padding lets any background later set on id 0 show as a 1 px frame around the
        // background layout.
        border.setPadding(1, 1, 1, 1);
        item.addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout background = new LinearLayout(context);
        background.setId(1);
        background.setGravity(Gravity.CENTER_VERTICAL);
        background.setPadding(pad, pad, pad, pad);
        border.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int icon = DisplayUtil.dpToPx(context, 40);
        ImageView iconView = new ImageView(context);
        iconView.setId(2);
        background.addView(iconView, new LayoutParams(icon, icon));
        LinearLayout titleBlock = new LinearLayout(context);
        titleBlock.setId(3);
        titleBlock.setOrientation(VERTICAL);
        titleBlock.setPadding(pad, 0, 0, 0);
        // A width of 0 with weight 1 gives the title block whatever width the icon and the button
        // leave over.
        background.addView(titleBlock, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Adds ids 4, 5 and 6 in that order, which puts the name on top, then the reward text,
        // then the amount.
        for (int id = 4; id <= 6; id++) {
            TextView text = new TextView(context);
            text.setId(id);
            titleBlock.addView(text);
        }
        TextView button = new TextView(context);
        button.setId(7);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        background.addView(button);

        LinearLayout cover = new LinearLayout(context);
        cover.setId(100);
        // With a height of 0, the cover takes no space until its params are changed.
        item.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return item;
    }
}
