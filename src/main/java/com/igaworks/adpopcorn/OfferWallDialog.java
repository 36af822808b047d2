/*
 * A dialog with two unrelated forms chosen by constructor. The menu constructors build a box with
 * close and cancel buttons, where close dismisses and then runs the offerwall's exitOfferwall. The
 * activity constructor embeds an OfferWallHost as the whole content and drives it through the
 * dialog's lifecycle. In that form, onStart asks for the user's agreement, back closes the host,
 * and onStop destroys it. host is set only in the activity form, so every lifecycle override first
 * checks it for null.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.igaworks.adpopcorn.renewal.layout.ApRewardOfferWallLayout;
import com.igaworks.adpopcorn.renewal.layout.custom.ApRewardCustomOfferWallLayout;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;

/**
 * The offerwall's menu, opened from the native offerwall's title bar or a campaign's detail: it
 * closes the offerwall or goes back to it. AdPopcornManager.showOfferWallDialog opens it in its
 * other form, the offerwall as a dialog over the given activity: OfferWallHost, with one tab named
 * tab that lists every campaign. Closing the offerwall (its home button, back, a refused consent)
 * dismisses the dialog and reports the closing.
 */
public class OfferWallDialog extends Dialog {
    /**
     * Stays null for the menu form. The lifecycle overrides below rely on that null check to
     * behave like a plain dialog.
     */
    private OfferWallHost host;

    public OfferWallDialog(Context context, int theme, boolean landscape, StringResources2 strings, boolean fullScreen,
            final ApRewardOfferWallLayout offerwall) {
        // The method reference binds this offerwall instance now, and it runs only when close is
        // tapped.
        this(context, theme, strings, offerwall::exitOfferwall);
    }

    /** The same menu over the custom offerwall (media 4 and 5). */
    public OfferWallDialog(Context context, int theme, boolean landscape, StringResources2 strings, boolean fullScreen,
            final ApRewardCustomOfferWallLayout offerwall) {
        this(context, theme, strings, offerwall::exitOfferwall);
    }

    private OfferWallDialog(Context context, int theme, StringResources2 strings, Runnable exit) {
        super(context, theme);
        // Close dismisses the menu first and then exits the offerwall, while cancel only
        // dismisses.
        PopupDialogs.box(this, strings.defaultTitle, null).addView(PopupDialogs.buttons(context, strings.closeText, v -> {
            dismiss();
            exit.run();
        }, strings.cancelText, v -> dismiss()));
    }

    public OfferWallDialog(final Activity activity, int theme, boolean landscape, StringResources2 strings, boolean translucent, String tab) {
        super(activity, theme);
        host = new OfferWallHost(activity) {
            @Override
            public void closeOfferWall() {
                dismiss();
                AdPopcornManager.getInstance(activity).notifyOfferWallClosed(null);
            }
        };
        // A single tab whose name is tab, or the default title when tab is null or empty.
        host.setTabOfferwallInfo(new APOfferwallTabInfo(new String[] {TextStyler.hasText(tab) ? tab : strings.defaultTitle}, new int[] {8}, 0));
        host.setOfferwallType(0);
        host.setApOfferWallOrientation(landscape);
        host.init();
        setContentView(host);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (host != null) {
            // Runs each time the dialog starts, so the agreement check is repeated on every show.
            host.checkUserAgreement();
        }
    }

    @Override
    public void onBackPressed() {
        if (host == null) {
            super.onBackPressed();
        } else {
            // The host handles back first, and then the whole offerwall is closed. Back therefore
            // always ends the dialog rather than stepping back within it.
            host.onBackPressed();
            host.closeOfferWall();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (host != null) {
            // The host is released whenever the dialog stops.
            host.destroy();
        }
    }
}
