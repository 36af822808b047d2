/*
 * Builds a fixed view tree in code: a centered white box, nine tenths of the shorter screen side,
 * holding the frame, the ad image, the message and the close button, placed by id rules.
 * PopupAdBase calls onShown once the view is added, and onShown posts timeUp for the ad's
 * duration. onHidden removes timeUp, so a popup closed early never reports completion. Subclasses
 * add to the box and fill in the message.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An interstitial that runs for the ad's time, then shows its message: the ad image in a frame
 * (the primary style) with a close button (the secondary style). A click on the image opens the
 * ad. Once the time is up, showMessage tells the listener the ad ran to its end.
 */
abstract class MessageBaseView extends AdPopupView {
    /**
     * These ids serve both the layout rules and findView; subclasses pick other ids for their own
     * views, as ExpandedPopupAd does with 6.
     */
    static final int ID_AD_IMAGE = 2, ID_CLOSE = 3, ID_FRAME = 4, ID_MESSAGE = 5;
    /**
     * A single Runnable instance, so removeCallbacks in onHidden cancels exactly the one that
     * onShown posted.
     */
    private final Runnable timeUp = this::showMessage;

    MessageBaseView(Context context, int width, int height, int imageHeight) {
        super(context);
        setBackgroundColor(0xd0000000);
        // The box's side: a 1080 by 1920 screen gives 1080 * 9 / 10 = 972.
        int side = Math.min(width, height) * 9 / 10;

        RelativeLayout box = new RelativeLayout(context);
        LayoutParams boxParams = new LayoutParams(side, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(CENTER_IN_PARENT);
        box.setBackgroundColor(Color.WHITE);
        addView(box, boxParams);

        ImageView frame = new ImageView(context);
        frame.setId(ID_FRAME);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);
        // The frame is added first and fills the box, so it lies under the image, the message and
        // the button.
        box.addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView image = new ImageView(context);
        image.setId(ID_AD_IMAGE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(this);
        // With no height given, the image is two thirds of the side: 648 for a 972 box.
        box.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight > 0 ? imageHeight : side * 2 / 3));

        TextView message = new TextView(context);
        message.setId(ID_MESSAGE);
        message.setGravity(Gravity.CENTER);
        message.setPadding(16, 16, 16, 16);
        message.setTextColor(Color.BLACK);
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(BELOW, ID_AD_IMAGE);
        box.addView(message, messageParams);

        Button close = new Button(context);
        close.setId(ID_CLOSE);
        close.setText(ServerConfig.getInstance().cancelText);
        close.setOnClickListener(v -> {
            // Closing by the button reports reason 0, unless the ad was clicked, in which case
            // detach turns it into 1.
            closeReason = 0;
            removeFromParent(true);
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(BELOW, ID_MESSAGE);
        closeParams.addRule(CENTER_HORIZONTAL);
        box.addView(close, closeParams);
    }

    public void setStyles(Bitmap primary, Bitmap secondary) {
        // A null bitmap keeps the current look: no frame, or the plain text button.
        if (primary != null) ((ImageView) findView(ID_FRAME)).setImageBitmap(primary);
        if (secondary != null) {
            Button close = (Button) findView(ID_CLOSE);
            close.setText("");
            // The image replaces the button's background, and its text is cleared so it doesn't
            // draw over the image.
            close.setBackground(new BitmapDrawable(getResources(), secondary));
        }
    }

    /** The ad's time starts when it appears. */
    @Override
    protected void onShown() {
        // With no item, or a duration of 0, showMessage runs as soon as the view's queue reaches
        // it.
        postDelayed(timeUp, adItem == null ? 0 : adItem.duration);
    }

    /** The ad ran to its end. */
    protected void showMessage() {
        // If the popup was taken away in the meantime, no completion is reported.
        if (getContainerView() == null) return;
        // Completion is reported through the listener's video-completion callback, with 0.
        if (listener != null) listener.onVideoCompletion(0);
    }

    @Override
    protected void onHidden() {
        removeCallbacks(timeUp);
    }
}
