/*
 * Plays one video and reports to a static VideoAdListener. Each exit path (a missing item or URL,
 * completion, or a player error) calls finish. onDestroy then sends the closing callbacks and
 * clears the listener, so one listener serves only one playback.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.tnkfactory.ad.reward.AdItem;
import com.tnkfactory.ad.reward.VideoAdListener;

/**
 * Plays an ad's video full screen (extra "extra_aditem") and tells the listener that the
 * detail screen set: shown, finished (whole or not) and closed.
 */
public class AdMediaActivity extends Activity {
    /**
     * Static, so it must be set before the activity starts; it is shared by all instances until
     * onDestroy clears it.
     */
    private static VideoAdListener listener;
    private boolean completed;

    public static void setVideoAdListener(VideoAdListener videoAdListener) {
        listener = videoAdListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdItem item = getIntent().getParcelableExtra("extra_aditem");
        VideoView video = new VideoView(this);
        setContentView(video);
        // -1 is reported for a missing item or URL before any player callback, and onDestroy still
        // follows with onVideoCompleted(false) and onClose(0).
        if (item == null || item.getVideoUrl() == null) {
            if (listener != null) listener.onFailure(-1);
            finish();
            return;
        }
        // onLoad and onShow fire back to back once the player is prepared, with start called
        // between them.
        video.setOnPreparedListener(mp -> {
            if (listener != null) listener.onLoad();
            video.start();
            if (listener != null) listener.onShow();
        });
        video.setOnCompletionListener(mp -> {
            // Set before finish so that onDestroy sees it: a full playback ends with
            // onVideoCompleted(true) and then onClose(1), with no second completion call.
            completed = true;
            if (listener != null) listener.onVideoCompleted(true);
            finish();
        });
        // what is forwarded as the failure code; returning true tells VideoView the error is
        // handled, so it shows no error dialog of its own.
        video.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onFailure(what);
            finish();
            return true;
        });
        video.setVideoURI(Uri.parse(item.getVideoUrl()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Any exit without the completion callback, such as a back press or an error, reports
            // onVideoCompleted(false) once.
            if (!completed) listener.onVideoCompleted(false);
            // 1 marks a finished video and 0 an unfinished one; for example, an error path yields
            // onFailure(what), onVideoCompleted(false) and then onClose(0).
            listener.onClose(completed ? 1 : 0);
        }
        // Cleared unconditionally, so a later playback cannot report to this listener; the next
        // caller must set it again.
        listener = null;
    }
}
