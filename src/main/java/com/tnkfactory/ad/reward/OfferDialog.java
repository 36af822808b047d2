/*
 * Shows a system alert with the server config's confirm message and its OK and cancel texts, and
 * passes the tapped button to the listener. Dismissing the dialog any other way calls neither
 * button, so the listener then gets no answer.
 */
package com.tnkfactory.ad.reward;

import android.app.AlertDialog;
import android.content.Context;

/** Asks the user to go on with a reward offer; the answer is 1 for yes, 0 for no. */
final class OfferDialog {
    private OfferDialog() {}

    interface DialogListener {
        void onResult(int res);
    }

    static void show(Context context, DialogListener listener) {
        ServerConfig sc = ServerConfig.getInstance();
        new AlertDialog.Builder(context)
                .setMessage(sc.installConfirmMessage)
                .setPositiveButton(sc.okText, (d, w) -> listener.onResult(1))
                .setNegativeButton(sc.cancelText, (d, w) -> listener.onResult(0))
                .show();
    }
}
