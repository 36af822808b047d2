/*
 * Builds a full-screen dimmed overlay with a centred white box that holds the notice title, its
 * text and a close button, all texts taken from AdConfig. The constructor only builds the views.
 * show adds the overlay as an application window over the activity. The default close handler
 * records the notice as seen through TrackingUtils and removes the overlay from the activity's
 * WindowManager. Callers that host the overlay some other way replace that handler through
 * setCloseOnClickListener.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The privacy notice: how the offer wall uses the data it collects, with a close button. Shown
 * in a window of its own, or added by the wall to the view that holds it.
 */
@SuppressLint("ViewConstructor")
public class PrivacyPopup extends RelativeLayout {
    /**
     * Kept as a field so setCloseOnClickListener can replace the handler that the constructor
     * sets.
     */
    private final Button closeButton;

    public PrivacyPopup(Activity activity) {
        // Zero sizes make the other constructor measure the screen itself.
        this(activity, 0, 0, 0);
    }

    public PrivacyPopup(Activity activity, int screenWidth, int screenHeight, int orientation) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x80000000);
        // Setting even a null click listener makes the backdrop clickable, so taps outside the box
        // stop here instead of reaching the views beneath.
        setOnClickListener(null);
        // The box is 90% of the shorter screen side, so it fits in either orientation, and a size
        // of zero or less is replaced by the measured one; e.g. 1080 by 2340 gives 1080 * 9 / 10 =
        // 972 pixels.
        int width = Math.min(screenWidth > 0 ? screenWidth : Utils.getScreenSize(activity)[0],
                screenHeight > 0 ? screenHeight : Utils.getScreenSize(activity)[1]) * 9 / 10;

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(32, 32, 32, 32);
        LayoutParams boxParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);

        TextView title = new TextView(activity);
        title.setText(AdConfig.getInstance().privacyNoticeTitle);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        box.addView(title);
        TextView text = new TextView(activity);
        text.setText(AdConfig.getInstance().privacyNotice);
        text.setTextColor(0xff7d7d7d);
        box.addView(text);

        closeButton = new Button(activity);
        closeButton.setText(AdConfig.getInstance().confirmText);
        closeButton.setOnClickListener(v -> {
            TrackingUtils.setCloseChecked(activity, true);
            ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).removeView(this);
        });
        box.addView(closeButton);
    }

    public void show(Activity activity) {
        if (AdHelper.isActivityInvalid(activity)) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).addView(this, params);
    }

    /** Replaces the built-in close, which only marks the notice seen and takes the window away. */
    public void setCloseOnClickListener(View.OnClickListener listener) {
        // The replacement takes over entirely, so it must mark the notice seen and remove the
        // popup itself if that is still wanted.
        closeButton.setOnClickListener(listener);
    }
}
