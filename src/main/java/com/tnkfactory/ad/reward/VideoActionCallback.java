/*
 * When a YouTube video on the detail screen ends, marks that screen's video as finished and posts
 * a VideoReloadTask to the main looper, which rebuilds the player without autostart. Size changes
 * are ignored.
 */
package com.tnkfactory.ad.reward;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tnkfactory.ad.video.VideoActionListener;

class VideoActionCallback implements VideoActionListener {
	final RewardDetailView outer;
	final ViewGroup group;
	VideoActionCallback(RewardDetailView outer, ViewGroup group) {
		this.outer = outer;
		this.group = group;
	}
	@Override
	public void onVideoSizeChanged(int width, int height) {
	}
	@Override
	public void onVideoEnded(View view) {
		outer.videoFinished = true;
		
		new Handler(Looper.getMainLooper()).post(new VideoReloadTask(this));
	}
};
