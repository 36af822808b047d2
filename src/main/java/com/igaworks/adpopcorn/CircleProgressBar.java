/*
 * A View that draws a circle first in the background colour, then an arc of progress / max in a
 * diagonal gradient. Every setter stores its value and calls invalidate, so the next onDraw uses
 * it.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Progress drawn as a circle filling clockwise from the top, from the start colour to the end
 * colour over the background colour: a ring of the given width (dp) in style 2, a pie otherwise.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converted from dp to pixels once, in the constructor; it cannot be changed later.
     */
    private final float strokeWidth;
    private int style;
    private int max = 100;
    private int progress;
    private int backgroundColor;
    private int startColor;
    private int endColor;

    public CircleProgressBar(Context context, int strokeDp) {
        super(context);
        strokeWidth = DisplayUtil.dpToPx(context, strokeDp);
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the max in effect at this moment, so set the max first; lowering the max
        // later does not clamp the stored progress again.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean ring = style == 2;
        // In ring style, the box is inset by half the stroke width so the stroke stays inside the
        // view's padding.
        float inset = ring ? strokeWidth / 2 : 0;
        RectF box = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setStyle(ring ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(null);
        paint.setColor(backgroundColor);
        // Draws the full background circle; useCenter is true only for the pie style, so the pie
        // is filled to the centre.
        canvas.drawArc(box, 0, 360, !ring, paint);
        // The gradient runs from the box's top-left corner to its bottom-right corner and is
        // clamped outside that range.
        paint.setShader(new LinearGradient(box.left, box.top, box.right, box.bottom, startColor, endColor, Shader.TileMode.CLAMP));
        // The arc starts at 12 o'clock (-90 degrees): progress 25 with max 100 sweeps 90 degrees,
        // and a max of 0 or less draws nothing.
        canvas.drawArc(box, -90, max > 0 ? 360f * progress / max : 0, !ring, paint);
    }
}
