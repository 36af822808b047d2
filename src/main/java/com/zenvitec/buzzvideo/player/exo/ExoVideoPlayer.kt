/*
 * Plays a fixed local content clip through ExoPlayer, with IMA ads inserted from an ad response
 * string, and reports all state to subscribers through one PublishSubject of PlayerEvents. init
 * builds the player and attaches listeners. loadVideoFromTag builds the ads-wrapped media source,
 * and play or prepareIfNotLoaded prepares it only when the player is idle. Each state change from
 * the player drives, in order, a ready notice, a 100 ms progress ticker, a finished flag and a
 * started flag. init must run before loadVideoFromTag, because the ads loader binds to whatever
 * player exists when the source is built, and a later init releases the loaded source.
 */
package com.zenvitec.buzzvideo.player.exo

import android.content.Context
import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.zenvitec.buzzvideo.model.PlayerError
import com.zenvitec.buzzvideo.player.VideoPlayer
import com.zenvitec.buzzvideo.redux.PlayerEvents
import com.zenvitec.lib.BuzzLog
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.b0
import com.google.android.exoplayer2.source.n
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * tag is used only as the log tag; adViewProvider is optional and supplies the views the IMA
 * loader draws ads into.
 */
class ExoVideoPlayer(
    private val context: Context,
    private val tag: String = TAG,
    private val adViewProvider: AdViewProvider? = null,
) : VideoPlayer {
    /**
     * When no provider is given, the ads source falls back to an empty overlay list and a new
     * detached FrameLayout.
     */
    interface AdViewProvider {
        fun getAdOverlayViews(): Array<View>
        fun getAdViewGroup(): ViewGroup
    }

    /**
     * Null before init and after release; every public method tolerates null through safe calls.
     */
    private var player: SimpleExoPlayer? = null
    private var adsLoader: ImaAdsLoader? = null
    private var surfaceView: SurfaceView? = null

    /**
     * started and finished mirror the last values emitted in StartedStateChanged and
     * FinishedStateChanged, so those events fire on transitions.
     */
    private var started = false
    private var finished = false

    /**
     * Built by loadVideoFromTag and kept after stop, so prepareIfNotLoaded and replay can prepare
     * it again; release clears it together with currentTag.
     */
    private var mediaSource: n? = null
    private var currentTag: String? = null

    private var progressDisposable: Disposable? = null
    private val playerEvents: Subject<PlayerEvents> = PublishSubject.create()

    /**
     * Last published progress; -1 means nothing has been published since the last track change or
     * release. onTracksChanged reads both values.
     */
    private var lastPublishedProgressPosition: Long = -1
    private var lastPublishedProgressTotalDuration: Long = -1

    /**
     * Returns -1 when there is no player, otherwise whatever the player reports as its duration.
     */
    override fun getDurationInMs(): Long = player?.duration ?: -1L
    override fun getPlayerEvents(): Subject<PlayerEvents> = playerEvents
    override fun getPlayerView(): View? = surfaceView

    // Lifecycle
    override fun init() {
        // Re-init releases the old player, which also clears the loaded source, tag and flags, so
        // a source must be loaded again afterwards.
        if (player != null) {
            release()
        }
        // Playback is buffered at least 5000 ms and at most 10000 ms ahead, with ExoPlayer's
        // default thresholds for starting and resuming playback.
        player = SimpleExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl
                    .Builder()
                    .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                    ).createDefaultLoadControl(),
            ).build()
        player?.addListener(
            object : Player.EventListener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    BuzzLog.d(tag, "onIsPlayingChanged($isPlaying)")
                    playerEvents.onNext(PlayerEvents.Playing(isPlaying))
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                    BuzzLog.d(tag, "onLoadingChanged($isLoading)")
                    playerEvents.onNext(PlayerEvents.Loading(isLoading))
                }

                // Each known ExoPlaybackException type maps to a PlayerError of the same name; any
                // other type emits nothing.
                override fun onPlayerError(error: ExoPlaybackException) {
                    when (error.type) {
                        ExoPlaybackException.TYPE_SOURCE -> {
                            playerEvents.onNext(PlayerEvents.Error(PlayerError.SOURCE, error))
                        }
                        ExoPlaybackException.TYPE_RENDERER -> {
                            playerEvents.onNext(PlayerEvents.Error(PlayerError.RENDERER, error))
                        }
                        ExoPlaybackException.TYPE_UNEXPECTED -> {
                            playerEvents.onNext(PlayerEvents.Error(PlayerError.UNEXPECTED, error))
                        }
                        ExoPlaybackException.TYPE_REMOTE -> {
                            playerEvents.onNext(PlayerEvents.Error(PlayerError.REMOTE, error))
                        }
                        ExoPlaybackException.TYPE_OUT_OF_MEMORY -> {
                            playerEvents.onNext(PlayerEvents.Error(PlayerError.OUT_OF_MEMORY, error))
                        }
                    }
                }

                // Play start
                // Pause
                // Resume
                // Finished
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int,
                ) {
                    // The log tag carries this listener object's hash code and the current player,
                    // so output from several instances can be told apart.
                    BuzzLog.d(
                        "${tag}[${hashCode()}][$player]",
                        "onPlayerStateChanged(playWhenReady[$playWhenReady], " +
                            "playbackState[$playbackState])",
                    )
                    // The order matters to subscribers: for a first READY with playWhenReady true
                    // they receive PlayerReady, then FinishedStateChanged(false) only if
                    // previously finished, then StartedStateChanged(true).
                    notifyPlayerReady(playbackState)
                    updateProgressTicker(playWhenReady, playbackState)
                    updateFinishedState(playbackState)
                    updateStartedState(playWhenReady, playbackState)
                }

                override fun onTracksChanged(
                    trackGroup: TrackGroupArray,
                    trackSelections: TrackSelectionArray,
                ) {
                    BuzzLog.d(tag, "onTracksChanged(trackGroup: $trackGroup)")
                    BuzzLog.d(tag, "onTracksChanged(trackSelections: $trackSelections)")
                    BuzzLog.d(tag, "onTracksChanged(lastPublishedProgressPosition: $lastPublishedProgressPosition)")
                    BuzzLog.d(
                        tag,
                        "onTracksChanged(lastPublishedProgressTotalDuration: $lastPublishedProgressTotalDuration)",
                    )

                    // Example: last published 9700 of 10000 ms gives a gap of 300, below 500, so
                    // ProgressChanged(10000, 10000) is sent. A gap of 600, or a position already
                    // at the duration, sends nothing.
                    if (lastPublishedProgressPosition > 0 && lastPublishedProgressTotalDuration > 0) {
                        // When the track changes just before the end of the video,
                        // publish the final progress.
                        if (lastPublishedProgressPosition < lastPublishedProgressTotalDuration &&
                            lastPublishedProgressTotalDuration - lastPublishedProgressPosition<FINAL_PROGRESS_THRESHOLD_MS
                        ) {
                            playerEvents.onNext(
                                PlayerEvents.ProgressChanged(
                                    lastPublishedProgressTotalDuration,
                                    lastPublishedProgressTotalDuration,
                                ),
                            )
                        }
                    }

                    // Reset after every track change, so a later track change cannot resend the
                    // same final progress.
                    lastPublishedProgressPosition = -1
                    lastPublishedProgressTotalDuration = -1
                }
            },
        )

        player?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                BuzzLog.d(tag, "onRenderedFirstFrame()")
                playerEvents.onNext(PlayerEvents.RenderedFirstFrame)
            }
        })
    }

    /**
     * The previous ads loader is detached and released before the new one is built, so one loader
     * at a time holds the player.
     */
    private fun createMediaSource(adTagUrl: String): n {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val userAgent = Util.getUserAgent(context, context.packageName)
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)

        adsLoader?.let {
            it.setPlayer(null)
            adsLoader?.release()
        }
        // The tag string is handed to IMA as the ads response itself, and the new loader binds to
        // the player current at this moment.
        val newAdsLoader = ImaAdsLoader.Builder(context).buildForAdsResponse(adTagUrl)
        BuzzLog.d(tag, "imaAdsLoader.build. player[$player]")
        newAdsLoader.setPlayer(player)
        adsLoader = newAdsLoader

        // Exo가 요구하는 Content MediaSource 생성
        val contentUri =
            Uri.fromFile(File("//android_asset/buzz-exoplayer-videos/buzz-vast-fadeout.mp4"))
        val videoSource = b0.Factory(dataSourceFactory).createMediaSource(contentUri)
        // The shared cache-backed factory is passed to AdsMediaSource as the factory it uses to
        // load ad media.
        val cacheDataSourceFactory = VideoCacheUtils.makeCacheDataSourceFactory(context)

        // Wrap the content source so the IMA ads loader can insert ads
        return AdsMediaSource(
            videoSource,
            cacheDataSourceFactory,
            adsLoader,
            object : AdsLoader.AdViewProvider {
                override fun getAdOverlayViews(): Array<View> {
                    // With no provider, IMA gets no overlay views to account for.
                    return if (adViewProvider == null) {
                        arrayOf()
                    } else {
                        adViewProvider.getAdOverlayViews()
                    }
                }

                override fun getAdViewGroup(): ViewGroup {
                    // Without a provider, each call returns a new FrameLayout that is not attached
                    // to any window.
                    return adViewProvider?.getAdViewGroup() ?: FrameLayout(context)
                }
            },
        )
    }

    override fun pause() {
        player?.setPlayWhenReady(false)
    }

    override fun stop() {
        // Resetting stop moves the player to IDLE, which emits StartedStateChanged(false) if
        // playback had started; mediaSource is kept, so play prepares it again.
        player?.stop(true)
    }

    override fun replay(callbackNeeded: Boolean) {
        // Does nothing unless both a player and a loaded tag exist.
        player?.let { player ->
            currentTag?.let { tag ->
                player.stop(true)
                // Rebuilds the source, and with it a new ads loader, from the stored tag, so the
                // non-null assertion on mediaSource below holds.
                loadVideoFromTag(tag)
                this.player?.prepare(mediaSource!!)
                this.player?.setPlayWhenReady(true)

                if (callbackNeeded) {
                    // Replayed is sent after playback has been requested, and only when the caller
                    // asks for it.
                    playerEvents.onNext(PlayerEvents.Replayed)
                }
            }
        }
    }

    override fun finish() {
        // Marks the video finished without waiting for the player to end; each call emits
        // FinishedStateChanged(true) again.
        pause()
        updateFinishedState(Player.STATE_ENDED)
    }

    override fun play() {
        prepareIfNotLoaded()
        player?.setPlayWhenReady(true)
    }

    override fun setVolume(volume: Float) {
        player?.setVolume(volume)
    }

    override fun setVideoView(textureView: TextureView) {
        player?.setVideoTextureView(textureView)
    }

    override fun loadVideoFromUrl(url: String) {
        TODO("not implemented")
    }

    override fun loadVideoFromTag(tag: String) {
        // Only builds the source; preparation waits for play or prepareIfNotLoaded.
        mediaSource = createMediaSource(tag)
        currentTag = tag
    }

    override fun prepareIfNotLoaded() {
        // Preparing only from IDLE keeps repeated play calls from restarting a loaded or playing
        // source; with nothing loaded this is a no-op.
        if (player?.playbackState == Player.STATE_IDLE) {
            mediaSource?.let {
                player?.prepare(it)
            }
        }
    }

    override fun release() {
        // The ticker is disposed before the player is released, so no tick reads a player that is
        // going away.
        progressDisposable?.dispose()
        progressDisposable = null

        player?.release()
        player = null

        // The playerEvents subject is not completed here, so subscribers stay attached across a
        // following init.
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        adsLoader = null

        surfaceView = null
        started = false
        finished = false
        mediaSource = null
        currentTag = null
        lastPublishedProgressPosition = -1L
        lastPublishedProgressTotalDuration = -1L
    }

    private fun notifyPlayerReady(playbackState: Int) {
        // Fires on every READY report, including those caused by pause and resume, since those
        // also arrive as state changes.
        when (playbackState) {
            Player.STATE_READY -> {
                playerEvents.onNext(PlayerEvents.PlayerReady)
            }
        }
    }

    /**
     * Starts the ticker when the player is READY with playWhenReady set, and disposes it only on
     * ENDED; pausing or buffering leaves a live ticker running, with ticks filtered rather than
     * stopped.
     */
    private fun updateProgressTicker(
        playWhenReady: Boolean,
        playbackState: Int,
    ) {
        val shouldPublish = playbackState == Player.STATE_READY && playWhenReady
        val shouldStop = playbackState == Player.STATE_ENDED
        if (shouldPublish) {
            // A live subscription already exists, so leave without creating a second ticker.
            progressDisposable?.takeIf { !it.isDisposed }?.let { return }
            progressDisposable = Observable.interval(PROGRESS_TICK_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .E(AndroidSchedulers.mainThread())
                .v(AndroidSchedulers.mainThread())
                // Skip ticks until the player reports a valid position and duration
                .filter { hasPosition(this, it) }
                .filter { hasDuration(this, it) }
                .map { currentProgress(this, it) }
                .f()
                .subscribe({ publishProgress(this, it) }, { logError(this, it) })
        } else if (shouldStop) {
            progressDisposable?.dispose()
            progressDisposable = null
        }
    }

    /**
     * The tick value is ignored; position 0 at the very start fails this check, so the first
     * ProgressChanged comes once playback has moved. A missing player yields -1, which is rejected
     * too.
     */
    private fun hasPosition(
        player: ExoVideoPlayer,
        tick: Long,
    ): Boolean {
        return (player.player?.currentPosition ?: -1) > 0
    }

    /**
     * The duration must be known and positive before any progress is published.
     */
    private fun hasDuration(
        player: ExoVideoPlayer,
        tick: Long,
    ): Boolean {
        return (player.player?.duration ?: -1) > 0
    }

    private fun currentProgress(
        player: ExoVideoPlayer,
        tick: Long,
    ): Pair<Long?, Long?> {
        // Either value can be null if the player was released after the filters ran;
        // publishProgress skips such pairs.
        return Pair(player.player?.currentPosition, player.player?.duration)
    }

    private fun publishProgress(
        player: ExoVideoPlayer,
        progressPair: Pair<Long?, Long?>,
    ) {
        val (position, duration) = progressPair
        if (position != null && duration != null) {
            player.playerEvents.onNext(
                PlayerEvents.ProgressChanged(
                    position = position,
                    duration = duration,
                ),
            )

            // Stored for onTracksChanged, which may round this up to the full duration.
            player.lastPublishedProgressPosition = position
            player.lastPublishedProgressTotalDuration = duration
        }
    }

    private fun logError(
        player: ExoVideoPlayer,
        error: Throwable,
    ) {
        BuzzLog.e(player.tag, error)
    }

    private fun updateFinishedState(playbackState: Int) {
        // ENDED emits FinishedStateChanged(true) on every report, even when already finished; any
        // other state emits false only once, when leaving the finished state.
        if (playbackState == Player.STATE_ENDED) {
            finished = true
            playerEvents.onNext(PlayerEvents.FinishedStateChanged(finished = true))
        } else if (finished) {
            finished = false
            playerEvents.onNext(PlayerEvents.FinishedStateChanged(finished = false))
        }
    }

    private fun updateStartedState(
        playWhenReady: Boolean,
        playbackState: Int,
    ) {
        // Example: the first play reaching READY emits StartedStateChanged(true); pause emits
        // Paused; play again emits Resumed, as does READY after a buffering stall. Only IDLE
        // resets started, so ENDED followed by a replay starts again only after its reset stop.
        when (playbackState) {
            Player.STATE_BUFFERING -> Unit
            Player.STATE_ENDED -> Unit
            Player.STATE_IDLE -> {
                if (started) {
                    started = false
                    playerEvents.onNext(PlayerEvents.StartedStateChanged(started = false))
                }
            }
            Player.STATE_READY -> {
                if (playWhenReady) {
                    if (started) {
                        playerEvents.onNext(PlayerEvents.Resumed)
                    } else {
                        started = true
                        playerEvents.onNext(PlayerEvents.StartedStateChanged(started = true))
                    }
                } else {
                    playerEvents.onNext(PlayerEvents.Paused)
                }
            }
        }
    }

    companion object {
        const val TAG = "ExoVideoPlayer"
        /**
         * 100 ms gives up to ten ProgressChanged events per second while the ticker is live.
         */
        const val PROGRESS_TICK_INTERVAL_MS = 100L
        /**
         * Maximum gap to the end, in ms, at which a track change still publishes final progress.
         */
        const val FINAL_PROGRESS_THRESHOLD_MS = 500L

        const val MIN_BUFFER_MS = 5000
        const val MAX_BUFFER_MS = 10000
    }
}
