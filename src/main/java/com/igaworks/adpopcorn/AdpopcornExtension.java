/*
 * Static pass-throughs to the manager singleton for the reward flow. They query the earnable
 * total, ask for pending client rewards, confirm each given reward, and switch client reward mode
 * and set its listener.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;

/** The SDK's reward calls for plugins and web bridges: the earnable total and the client rewards. */
public final class AdpopcornExtension {
    private AdpopcornExtension() {}

    /**
     * The total comes back asynchronously through the listener, not as a return value.
     */
    public static void getEarnableTotalRewardInfo(Context context, IAPRewardInfoCallbackListener listener) {
        AdPopcornManager.getInstance(context).requestRewardInfo(listener);
    }

    /** Asks for the user's pending client rewards; they come to the client reward listener. */
    public static void getClientPendingRewardItems(Context context) {
        AdPopcornManager.getInstance(context).loadPendingRewardsIfEnabled(true);
    }

    /** Reports one pending reward as given: its transaction id (RTID) and its token (CV). */
    public static void didGiveRewardItemWithRewardKey(Context context, String rtid, String cv) {
        // Both keys go to the manager unchanged.
        AdPopcornManager.getInstance(context).giveRewardItemWithKey(rtid, cv);
    }

    /** A plugin that takes the client reward calls gives the rewards itself: client reward mode. */
    public static void setFromPluginAPI(Context context, boolean fromPlugin) {
        AdPopcornManager.getInstance(context).setClientRewardEnabled(fromPlugin);
    }

    /**
     * Set this listener before calling getClientPendingRewardItems, because the pending rewards
     * are delivered through it.
     */
    public static void setClientRewardCallbackListener(Context context, IAPClientRewardCallbackListener listener) {
        AdPopcornManager.getInstance(context).setClientRewardListener(listener);
    }
}
