/*
 * A Dialog that shows a single message with a confirm button that dismisses it. The message is the
 * given quantity with thousands grouping, followed by the currency, placed into the total reward
 * format string.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;

import java.text.DecimalFormat;

/** The first offerwall of the day tells how much the user can earn: the total saved by the last list. */
public class RewardSplashDialog extends Dialog {
    public RewardSplashDialog(Context context, long quantity, String currency, int theme) {
        super(context, theme);
        StringResources2 strings = StringResources2.getInstance();
        // "###,###" groups digits by thousands, so 1234567 with currency "P" becomes "1,234,567P".
        // The currency is appended with no space, and a null currency adds nothing.
        String amount = new DecimalFormat("###,###").format(quantity) + (currency == null ? "" : currency);
        PopupDialogs.box(this, strings.noticeTitle, String.format(strings.totalRewardFormat, amount))
                .addView(PopupDialogs.buttons(getContext(), null, null, strings.confirmText, v -> dismiss()));
    }
}
