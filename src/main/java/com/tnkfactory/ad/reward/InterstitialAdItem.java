/*
 * Reads the interstitial's fields from its server row on top of ImageAdItem's. The bitmaps are
 * cast straight from the row's values, so the row must already hold Bitmap objects under those
 * keys. A missing key leaves null, and a null row leaves every field at its default.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * An interstitial from the server: how often it may show, its image and popup style (the frame
 * and close images are its primary and secondary styles), and its animation.
 */
class InterstitialAdItem extends ImageAdItem {
    int displayInterval;
    String displayFlag;
    Bitmap imageBitmap;
    int popupType;
    int popupStyle;
    Bitmap primaryStyle;
    Bitmap secondaryStyle;
    int animationType;
    int animationParam;
    String layoutSpec;
    int viewType;

    InterstitialAdItem(ValueObject vo) {
        super(vo);
        if (vo == null) return;
        displayInterval = vo.getInt("disp_intvl");
        displayFlag = vo.getString("disp_yn");
        imageBitmap = (Bitmap) vo.get("fad_img");
        popupType = vo.getInt("popup_type");
        popupStyle = vo.getInt("popup_style");
        primaryStyle = (Bitmap) vo.get("frame_img");
        secondaryStyle = (Bitmap) vo.get("close_img");
        // The fade-in effect sets the animation type, and the fade-out effect is kept as
        // animationParam.
        animationType = vo.getInt("fad_in_eff");
        animationParam = vo.getInt("fad_out_eff");
        layoutSpec = vo.getString("html_url");
        viewType = vo.getInt("scale_factor");
    }

    /**
     * The context is not used; the title is the one AdItem holds.
     */
    String getTitle(Context context) {
        return getTitle();
    }
}
