/*
 * Declares the playback contract callers drive: init, attach a TextureView, load a source, then
 * play, pause, replay or finish, observe state through the PlayerEvents subject, and release.
 */
package com.zenvitec.buzzvideo.player

import android.view.TextureView
import android.view.View

import com.zenvitec.buzzvideo.redux.PlayerEvents

import io.reactivex.subjects.Subject

interface VideoPlayer {
    // Lifecycle
    fun init()
    fun play()
    fun pause()
    fun stop()
    fun replay(callbackNeeded: Boolean = true)
    fun finish()
    fun release()

    // Configuration
    fun prepareIfNotLoaded()
    fun setVideoView(textureView: TextureView)
    fun loadVideoFromTag(tag: String)
    fun loadVideoFromUrl(url: String)
    fun setVolume(volume: Float)

    // Other
    fun getDurationInMs(): Long
    fun getPlayerEvents(): Subject<PlayerEvents>
    fun getPlayerView(): View?
}
