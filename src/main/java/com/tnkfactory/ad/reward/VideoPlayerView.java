/*
 * Wraps a VideoView that fills the frame and drives it from two MediaPlayer callbacks. When
 * preparation finishes, it applies looping, the start offset and mute, reports the video size,
 * and, if auto start is on, starts playback and a half-second progress loop. At completion it
 * reports the duration and then the end. The mute, auto start and listener fields are read only
 * inside those callbacks, so set them before setMediaPath starts preparation.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tnkfactory.ad.video.VideoActionListener;
import com.tnkfactory.ad.video.VideoProgressListener;

/** An ad's video in the detail screen, with its progress, size and end reported to the listeners. */
@SuppressLint("ViewConstructor")
class VideoPlayerView extends FrameLayout {
    private final VideoView video;
    private boolean mute, autoStart;
    private VideoProgressListener progressListener;
    private VideoActionListener actionListener;

    VideoPlayerView(Context context, int type, boolean loop, int startMillis, boolean showControls) {
        super(context);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (showControls) video.setMediaController(new MediaController(context));
        video.setOnPreparedListener(mp -> {
            mp.setLooping(loop);
            // The seek comes before start, so auto-started playback begins at startMillis.
            if (startMillis > 0) video.seekTo(startMillis);
            if (mute) mp.setVolume(0f, 0f);
            if (actionListener != null) actionListener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
            if (autoStart) {
                video.start();
                // Posting runs the first report after this callback returns; reportProgress then
                // reposts itself every 500 ms while playing. Once playback pauses or ends the loop
                // stops, and nothing here restarts it.
                post(this::reportProgress);
            }
        });
        // With looping on, MediaPlayer does not report completion, so these listeners are not
        // reached.
        video.setOnCompletionListener(mp -> {
            if (progressListener != null) progressListener.onComplete(video.getDuration());
            if (actionListener != null) actionListener.onVideoEnded(this);
        });
    }

    private void reportProgress() {
        if (progressListener != null) progressListener.onProgress(video.getCurrentPosition());
        if (video.isPlaying()) postDelayed(this::reportProgress, 500);
    }

    void setMuteOnStart(boolean mute) {
        this.mute = mute;
    }

    void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    void setVideoProgressListener(VideoProgressListener listener) {
        progressListener = listener;
    }

    void setVideoActionListener(VideoActionListener listener) {
        actionListener = listener;
    }

    void setMediaPath(String path) {
        video.setVideoURI(Uri.parse(path));
    }
}
