/*
 * Wraps another click listener: it marks the clicked view as selected, then delegates the click.
 */
package com.igaworks.adpopcorn.renewal.layout;

import android.view.View;

/** The "agree and continue" button of the agreement notice: agreeing, as a checked agree button does. */
public class AgreementCallback implements View.OnClickListener {
    private final View.OnClickListener listener;

    /** The agreement popup's listener (AgreementClickListener, CustomAgreementClickListener). */
    public AgreementCallback(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The view is selected first, so a wrapped listener that checks isSelected sees true; the
        // listener is not null-checked and must be non-null.
        v.setSelected(true);
        listener.onClick(v);
    }
}
