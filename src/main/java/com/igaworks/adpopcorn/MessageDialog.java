/*
 * Wraps a Toast so callers can set the duration and screen position of a short message.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.widget.Toast;

/** A short message over the screen, such as a form's warning: show(text, Toast duration, gravity). */
public class MessageDialog {
    private final Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show(String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        // The gravity is applied with no x or y offset.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
