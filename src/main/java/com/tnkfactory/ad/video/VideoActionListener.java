/*
 * VideoPlayerView calls it with the prepared video's pixel size, and with itself at the end.
 */
package com.tnkfactory.ad.video;

import android.view.View;

public interface VideoActionListener {
    void onVideoSizeChanged(int width, int height);

    void onVideoEnded(View view);
}
