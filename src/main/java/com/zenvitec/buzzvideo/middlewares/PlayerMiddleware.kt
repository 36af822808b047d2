/*
 * Sends a logged-in user's redux actions to a VideoPlayer. In invoke, a VideoClickChecker can
 * first hold an action back. Screen and auto-play actions then become new store dispatches, and
 * each VideoAction command becomes the matching VideoPlayer call. Last, the original action goes
 * on to next. store.dispatch re-enters the whole middleware chain, so a derived action such as
 * Replay or FetchVideoItemAndPlay is fully handled before the action that caused it reaches the
 * reducers.
 */
package com.zenvitec.buzzvideo.middlewares

import android.content.Context
import com.zenvitec.buzzvideo.VideoClickChecker
import com.zenvitec.buzzvideo.auth.VideoAuthManager
import com.zenvitec.buzzvideo.player.VideoPlayer
import com.zenvitec.buzzvideo.redux.Action
import com.zenvitec.buzzvideo.redux.AutoPlayType
import com.zenvitec.buzzvideo.redux.BuzzVideoAppStateContainer
import com.zenvitec.buzzvideo.redux.DispatchFunction
import com.zenvitec.buzzvideo.redux.Middleware
import com.zenvitec.buzzvideo.redux.ScreenAction
import com.zenvitec.buzzvideo.redux.Store
import com.zenvitec.buzzvideo.redux.VideoAction
import com.zenvitec.buzzvideo.util.AutoPlayChecker

class PlayerMiddleware<T : BuzzVideoAppStateContainer>(
    private val context: Context,
    private val player: VideoPlayer,
    private val videoClickChecker: VideoClickChecker,
    private val videoAuthManager: VideoAuthManager,
    private val autoPlayChecker: AutoPlayChecker
) : Middleware<T> {
    override operator fun invoke(
        store: Store<T>,
        action: Action,
        next: DispatchFunction
    ) {
        // Without login, the action is passed on to next without the player's handling.
        if (!videoAuthManager.isLogin) {
            next.dispatch(action)
            return
        }
        // When canClick() reports false, invoke returns without calling next. The action is then
        // dropped for every later middleware and reducer, not only for the player.
        videoClickChecker?.let {
            if (!it.canClick()) return
        }
        // A replay button click becomes a VideoAction.Replay dispatch. That dispatch comes back
        // through invoke and reaches player.replay before the click itself is passed on.
        if (action is ScreenAction.ClickReplayBtn) {
            store.dispatch(VideoAction.Replay())
        } else if (action is VideoAction.AutoPlay) {
            // The five auto-play inputs are read from the current state. When the checker allows
            // it, FetchVideoItemAndPlay is dispatched, which VideoLoaderMiddleware turns into a
            // fetch or a Play.
            val autoPlayType: AutoPlayType =
                store.state.buzzVideoState().configState.autoPlayType
            val autoPlayEnabled: Boolean =
                store.state.buzzVideoState().configState.autoPlayEnabled
            val isParticipated: Boolean =
                store.state.buzzVideoState().campaignState.isParticipated
            val isFinished: Boolean = store.state.buzzVideoState().videoState.isFinished
            val visible: Boolean = store.state.buzzVideoState().visible
            if (autoPlayChecker.isAutoPlayAvailable(
                    context, autoPlayEnabled, autoPlayType, isParticipated, isFinished, visible
                )
            ) {
                store.dispatch(VideoAction.FetchVideoItemAndPlay)
            }
        } else if (action is VideoAction.Play) {
            // Player calls happen before next, so reducers see each command only after the player
            // has been told to act.
            player.play()
        } else if (action is VideoAction.Pause) {
            player.pause()
        } else if (action is VideoAction.Stop) {
            player.stop()
        } else if (action is VideoAction.Finish) {
            player.finish()
        } else if (action is VideoAction.Replay) {
            player.replay(action.callbackNeeded)
        } else if (action is VideoAction.Init) {
            player.init()
        } else if (action is VideoAction.SetVideoView) {
            player.setVideoView(action.textureView)
        } else if (action is VideoAction.Release) {
            player.release()
        } else if (action is VideoAction.LoadFromTag) {
            player.loadVideoFromTag(action.vastTag)
        } else if (action is VideoAction.LoadFromUrl) {
            player.loadVideoFromUrl(action.url)
        } else if (action is VideoAction.SetVolume) {
            player.setVolume(action.volume)
        }
        next.dispatch(action)
    }
}
