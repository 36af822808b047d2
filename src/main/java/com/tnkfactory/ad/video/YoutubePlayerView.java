/*
 * Hosts a JavaScript-enabled WebView that fills the frame and loads YouTube's embed page for the
 * given id. The mute and auto start flags are read only when setYoutubeId builds the address, so
 * changing them later has no effect until the id is set again.
 */
package com.tnkfactory.ad.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A YouTube video in a web view, started and muted as set before the id is given. The page tells
 * the view neither its progress nor its end, so the listeners set on it are not called.
 */
@SuppressLint("ViewConstructor")
public class YoutubePlayerView extends FrameLayout {
    private final WebView web;
    private boolean mute, autoStart;

    public YoutubePlayerView(Context context, int type, int startMillis) {
        super(context);
        web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMuteOnStart(boolean mute) {
        this.mute = mute;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
    }

    public void setVideoActionListener(VideoActionListener listener) {
    }

    public void setYoutubeId(String id) {
        // The id is appended unencoded. autoplay and mute are 1 when their flag is on and 0
        // otherwise, and playsinline keeps playback inside the page.
        web.loadUrl("https://www.youtube.com/embed/" + id + "?playsinline=1&autoplay=" + (autoStart ? 1 : 0) + "&mute=" + (mute ? 1 : 0));
    }
}
