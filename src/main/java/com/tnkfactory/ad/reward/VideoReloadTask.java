/*
 * Main-thread task that rebuilds the YouTube player in the same frame as a reload, so it does not
 * autostart.
 */
package com.tnkfactory.ad.reward;

class VideoReloadTask implements Runnable {

	final VideoActionCallback callback;
	
	VideoReloadTask(VideoActionCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.outer.playYoutubeVideo(callback.group, true);
	}
}
