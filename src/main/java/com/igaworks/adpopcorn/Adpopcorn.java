/*
 * Static facade that forwards each call to the manager singleton for the given context.
 * openOfferwall also records an open action and then starts the offerwall activity, with its tab
 * setup in the intent extras.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.renewal.ApRewardOfferWallActivity;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;

/** The AdPopcorn reward SDK's entry points that the app calls. */
public final class Adpopcorn {
    private Adpopcorn() {}

    /** The user id that the offerwall's requests carry and that rewards are credited to; it is kept for the next start. */
    public static void setUserId(Context context, String id) {
        AdPopcornManager.getInstance(context).saveUserId(context, id, false);
    }

    /** The host's listener for the offerwall's events (closed, campaign completed, privacy agreed or declined). */
    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
        AdPopcornManager.getInstance(context).setEventListener(listener);
    }

    /** Opens the native offerwall with its tabs: all campaigns, news, webtoons. */
    public static void openOfferwall(Context context) {
        // The action is recorded with an empty value before the screen opens.
        AdPopcornManager.getInstance(context).collectAction("open_offerwall", "");
        // Tab names and tab numbers pair by index, so both arrays must keep the same length and
        // order; the first tab shown comes from ApRewardStyle.startTabIndex.
        APOfferwallTabInfo tabs = new APOfferwallTabInfo(new String[] {"전체", "뉴스", "웹툰"}, new int[] {8, 9, 10}, ApRewardStyle.startTabIndex);
        // The offerwall type and custom media number are fixed at 0; the tab info travels as an
        // Intent extra, so APOfferwallTabInfo must be a type an Intent can carry.
        Intent intent = new Intent(context, ApRewardOfferWallActivity.class)
                .putExtra("offerwallType", 0)
                .putExtra("offerwallTabInfo", tabs)
                .putExtra("offerwallCustomMediaNo", 0);
        // Android requires FLAG_ACTIVITY_NEW_TASK when a context that is not an activity starts an
        // activity; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
