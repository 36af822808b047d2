/*
 * Builds on MessageBaseView's box and adds a full-width action button below the close button. The
 * button's clicks go to the popup's own click handler. Callers set the message and the button
 * text. create is the only way to build one: it makes the view, sets its id and runs setup with
 * the same size.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** The large interstitial: the ad's image, its message and an install (or join) button that opens the ad. */
@SuppressLint("ViewConstructor")
class ExpandedPopupAd extends MessageBaseView {
    private static final int ID_ACTION = 6;

    private ExpandedPopupAd(Context context, int width, int height) {
        // An imageHeight of 0 lets the base view make the image two thirds of the box's side.
        super(context, width, height, 0);
        Button action = new Button(context);
        action.setId(ID_ACTION);
        action.setOnClickListener(this);
        ((ViewGroup) findView(ID_MESSAGE).getParent()).addView(action, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {{
            addRule(BELOW, ID_CLOSE);
        }});
    }

    static ExpandedPopupAd create(Context context, int width, int height) {
        ExpandedPopupAd popup = new ExpandedPopupAd(context, width, height);
        popup.setId(99); // the shown ad's id, as the icon and message popups have it
        popup.setup(width, height);
        return popup;
    }

    public void setMessage(String message) {
        ((TextView) findView(ID_MESSAGE)).setText(message);
    }

    public void setButtonText(String text) {
        ((Button) findView(ID_ACTION)).setText(text);
    }
}
