package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.igaworks.adpopcorn.renewal.layout.ApRewardOfferWallLayout;
import com.igaworks.adpopcorn.renewal.layout.custom.ApRewardCustomOfferWallLayout;

/**
 * The offerwall's menu, opened from the native offerwall's title bar or a campaign's detail: it
 * closes the offerwall or goes back to it. AdPopcornManager.showOfferWallDialog opens it in its
 * other form, the offerwall as a dialog over the given activity, whose content (OfferWallHost) is
 * not in the build.
 */
public class OfferWallDialog extends Dialog {
    public OfferWallDialog(Context context, int theme, boolean landscape, StringResources2 strings, boolean fullScreen,
            final ApRewardOfferWallLayout offerwall) {
        this(context, theme, strings, offerwall::exitOfferwall);
    }

    /** The same menu over the custom offerwall (media 4 and 5). */
    public OfferWallDialog(Context context, int theme, boolean landscape, StringResources2 strings, boolean fullScreen,
            final ApRewardCustomOfferWallLayout offerwall) {
        this(context, theme, strings, offerwall::exitOfferwall);
    }

    private OfferWallDialog(Context context, int theme, StringResources2 strings, Runnable exit) {
        super(context, theme);
        PopupDialogs.box(this, strings.defaultTitle, null).addView(PopupDialogs.buttons(context, strings.closeText, v -> {
            dismiss();
            exit.run();
        }, strings.cancelText, v -> dismiss()));
    }

    public OfferWallDialog(Activity activity, int theme, boolean landscape, StringResources2 strings, boolean translucent, String tab) {
        super(activity, theme);
    }
}
