/*
 * Clips a view to a rounded rectangle covering its full size, using the radius given at
 * construction; a radius of zero or less sets no outline and no clipping.
 */
package com.tnkfactory.ad.reward;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
class RoundOutlineProvider extends ViewOutlineProvider {
    private int cornerRadius;

    /**
     * 코너 반경을 설정할 수 있는 아웃라인 제공
     */
    public RoundOutlineProvider(int radius) {
        this.cornerRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (cornerRadius > 0) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            view.setClipToOutline(true);
        }
    }
}
