package com.igaworks.adpopcorn.activity;

import android.app.Activity;

/**
 * The video ad player that the offerwall's video campaigns and AdPopcornManager.showVideoAd start,
 * with the campaign in the intent's extras. The player itself comes with the video ads.
 */
public class ApVideoAdActivity extends Activity {
}
