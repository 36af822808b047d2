/*
 * Declares callbacks only; nothing here calls them or gives meaning to the error code or close
 * type.
 */
package com.tnkfactory.ad.reward;

/** Events of a video ad played by AdMediaActivity. */
public interface VideoAdListener {
    void onVideoCompleted(boolean completed);

    void onShow();

    void onLoad();

    void onFailure(int errorCode);

    void onClose(int type);
}
