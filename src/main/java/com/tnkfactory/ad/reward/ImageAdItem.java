/*
 * Adds to AdItem the fields an image ad reads from its server row. The second counts clck_dly and
 * fad_nsec are turned into milliseconds, and a null row leaves every field at its default. The
 * preload methods pass through to AdItem: one invokes a URL as a CPC link, the other loads the
 * featured image.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/** An ad shown as an image over the app: its placement, its click rules and what it loads ahead. */
class ImageAdItem extends AdItem {
    String logicName;
    long adId;
    String preloadUrl;
    /** Clicks sooner than this (ms) after the ad appears are ignored. */
    long clickInterval;
    int clickParam;
    int clickExtra;
    String clickOption;
    /** How long (ms) the ad runs before its reward message; 0 at once. */
    long duration;

    ImageAdItem(ValueObject vo) {
        super(vo);
        // AdItem's constructor has already run, even for a null row.
        if (vo == null) return;
        logicName = vo.getString("logic_nm");
        adId = vo.getLong("ad_id");
        preloadUrl = vo.getString("preload_url");
        // Seconds become milliseconds: a clck_dly of 3 gives 3000.
        clickInterval = vo.getLong("clck_dly") * 1000L;
        clickParam = vo.getInt("clck_prm");
        clickExtra = vo.getInt("clck_ext");
        clickOption = vo.getString("clck_opt");
        duration = vo.getLong("fad_nsec") * 1000L;
    }

    void preloadFromUrl(Context context, String url) {
        invokeCpcUrl(context, url);
    }

    /** Loads the ad's image into the cache. */
    void preloadDefault(Context context) {
        loadFeaturedImage(context);
    }
}
