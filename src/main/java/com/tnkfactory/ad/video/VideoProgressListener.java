/*
 * VideoPlayerView reports the position in milliseconds every half second, and the duration at
 * completion.
 */
package com.tnkfactory.ad.video;

public interface VideoProgressListener {
    void onProgress(int milliseconds);

    void onComplete(int milliseconds);
}
