/*
 * Clips an ImageView to a rounded rectangle through its outline, so the corners hold for any image
 * and any size.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An image with rounded corners of the given radius (px). */
public class AppIconView extends ImageView {
    public AppIconView(Context context, final int radius) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipToOutline the outline would only shape the shadow, and the image would still
        // draw square.
        setClipToOutline(true);
    }
}
