/*
 * An empty callback with a single hook; a caller subclasses it and overrides onComplete to act
 * when the reward completes.
 */
package com.igaworks.adpopcorn;

/** Told by ApWebViewDialog when the web page has been viewed long enough to be rewarded. */
public class RewardCompleteListener {
    public void onComplete() {
    }
}
