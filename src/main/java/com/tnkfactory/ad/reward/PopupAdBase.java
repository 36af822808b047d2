/*
 * show must come first. It records the orientation, calls onBeforeShow, adds the view full size to
 * the activity's content and fades it in if an animation is set. It then resets the click time and
 * state, and calls onShown and the listener's onShow. removeFromParent, at once or after a fade,
 * ends in detach. detach removes the view, clears the container, runs releaseResources and
 * onHidden, then calls onClose. Subclasses hook in through the four empty methods at the end.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.ad.TnkAdListener;

/**
 * A view that shows itself over an activity's content, the SDK's interstitials and offer wall
 * alike: show adds it there and tells the listener, removeFromParent takes it away and tells
 * the listener why (closeReason: 0 closed, 1 the ad was clicked, 3 privacy refused).
 */
public abstract class PopupAdBase extends AdLayout {
    protected TnkAdListener listener;
    protected int closeReason = 0;
    protected int orientation = 0;
    /**
     * Set to the show time, the starting point for a subclass's click-delay checks.
     */
    protected long lastClickTime = 0;
    /** 1 once the ad was clicked. */
    protected int clickState = 0;
    /**
     * Non-null only while the popup is shown; both removal paths check it so closing never runs
     * twice.
     */
    private ViewGroup container;
    private int animationType, animationMillis;

    public PopupAdBase(Context context) {
        super(context);
    }

    public void setListener(TnkAdListener listener) {
        this.listener = listener;
    }

    /** Type 0 shows and hides at once; any other fades over the given time (ms). */
    public void setAnimationType(int type, int millis) {
        animationType = type;
        animationMillis = millis;
    }

    /** Finishes the popup for its size: the SDK's watermark in the corner. */
    protected void setup(int width, int height) {
        addWatermark(width, height);
    }

    /** The activity's content view that holds this popup while shown, else null. */
    public ViewGroup getContainerView() {
        return container;
    }

    public void show(Activity activity) {
        orientation = activity.getResources().getConfiguration().orientation;
        onBeforeShow();
        container = activity.findViewById(android.R.id.content);
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animationType != 0) {
            setAlpha(0f);
            // The fade starts at alpha 0 and runs on the view's own animator; type 0 shows the
            // popup at full opacity at once.
            animate().alpha(1f).setDuration(animationMillis);
        }
        lastClickTime = System.currentTimeMillis();
        clickState = 0;
        onShown();
        if (listener != null) listener.onShow();
    }

    @Override
    public void removeFromParent() {
        removeFromParent(false);
    }

    /** Takes the popup away, fading it out first when asked and it has an animation. */
    public void removeFromParent(boolean animate) {
        // If the popup isn't shown or was already removed, nothing happens and the listener isn't
        // told.
        if (container == null) return;
        if (animate && animationType != 0) {
            // The fade ends in detach, and detach's own container check stops a second removal
            // during the fade from closing twice.
            animate().alpha(0f).setDuration(animationMillis).withEndAction(this::detach);
        } else {
            detach();
        }
    }

    private void detach() {
        if (container == null) return;
        container.removeView(this);
        container = null;
        releaseResources();
        onHidden();
        // A click overrides the set reason, so a clicked popup that is later closed by its button
        // still reports 1.
        if (clickState == 1) closeReason = 1;
        if (listener != null) listener.onClose(closeReason);
    }

    @Override
    public AdLayout parentLayout() {
        // This is the top of the layout chain; nothing sits above it.
        return null;
    }

    protected void onBeforeShow() {
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    protected void releaseResources() {
    }
}
