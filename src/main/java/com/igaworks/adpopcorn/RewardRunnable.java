/*
 * A Runnable that gets the ad id from AdIdLoader and then has the manager send the client reward
 * completion for its payload.
 */
package com.igaworks.adpopcorn;

/** Fetches the ad id, then sends the completion of the given reward items. A null result sends nothing. */
class RewardRunnable implements Runnable {
    private final AdPopcornManager manager;
    private final String payload;

    RewardRunnable(AdPopcornManager manager, String payload) {
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public void run() {
        AdIdLoader.getInstance(manager.context).requestAdInfo(manager.context, adInfo -> {
            // The send needs the ad id, so with no ad info the payload is not sent and is not kept
            // for a retry.
            if (adInfo != null) {
                manager.sendCompleteClientRewardRequest(payload, adInfo.getId());
            }
        });
    }
}
