/*
 * Grants the video reward by posting a reward postback, either after enough of the video has
 * played or when the user asks for it. On each progress event, invoke compares the campaign's
 * minimum watch time with the current position. It publishes the time still left or, once that is
 * used up, requests the reward. The isRewardRequesting flag lets only one postback run at a time,
 * and the success and error handlers both clear it, tell VideoRewardEventListener and dispatch the
 * outcome.
 */
package com.zenvitec.buzzvideo.middlewares

import android.annotation.SuppressLint
import android.content.Context
import com.zenvitec.buzzvideo.VideoRewardEventListener
import com.zenvitec.buzzvideo.domain.RequestRewardPostbackUsecase
import com.zenvitec.buzzvideo.model.NetworkType
import com.zenvitec.buzzvideo.model.VideoError
import com.zenvitec.buzzvideo.model.VideoItem
import com.zenvitec.buzzvideo.redux.Action
import com.zenvitec.buzzvideo.redux.BuzzVideoAppStateContainer
import com.zenvitec.buzzvideo.redux.BuzzVideoState
import com.zenvitec.buzzvideo.redux.CampaignAction
import com.zenvitec.buzzvideo.redux.DispatchFunction
import com.zenvitec.buzzvideo.redux.ErrorEvents
import com.zenvitec.buzzvideo.redux.Middleware
import com.zenvitec.buzzvideo.redux.PlayerEvents
import com.zenvitec.buzzvideo.redux.RewardEvents
import com.zenvitec.buzzvideo.redux.ScreenAction
import com.zenvitec.buzzvideo.redux.Store
import com.zenvitec.buzzvideo.util.Utils
import com.zenvitec.lib.BuzzLog

class RewardMiddleware<T : BuzzVideoAppStateContainer>(
    private val context: Context, private val requestRewardPostbackUsecase: RequestRewardPostbackUsecase,
    private val videoRewardEventListener: VideoRewardEventListener
) : Middleware<T> {
    /**
     * Set at the start of requestReward and cleared in either subscribe callback; while it is
     * true, requestReward returns at once.
     */
    var isRewardRequesting = false

    /**
     * The error kind depends on connectivity when the failure arrives. If connected, it is a
     * request error carrying the throwable; otherwise it is a disconnected error with no cause.
     */
    private fun onRequestRewardPostbackError(store: Store<T>, e: Throwable) {
        if (isNetworkConnected) {
            store.dispatch(
                ErrorEvents.Error(
                    VideoError.NetworkErrorOnConnected(
                        NetworkType.RequestRewardPostback, e
                    ), false
                )
            )
        } else {
            store.dispatch(
                ErrorEvents.Error(
                    VideoError.NetworkDisconnected(NetworkType.RequestRewardPostback), false
                )
            )
        }
        videoRewardEventListener.onFailure(e)
        isRewardRequesting = false
    }

    private fun onRequestRewardPostbackSuccess(store: Store<T>) {
        // Once the campaign is marked as participated, the progress branch of invoke does no
        // further reward work.
        store.dispatch(CampaignAction.SetIsParticipated(true))
        store.dispatch(ErrorEvents.ClearRewardPostbackErrorStatus)
        videoRewardEventListener.onSuccess()
        isRewardRequesting = false
    }

    override operator fun invoke(
        store: Store<T>,
        action: Action,
        next: DispatchFunction
    ) {
        if (action is PlayerEvents.ProgressChanged) {
            val buzzVideoState: BuzzVideoState = store.state.buzzVideoState()
            if (!buzzVideoState.campaignState.isParticipated) {
                val totalDuration = action.totalDuration
                // For example, a minimum of 30000 and a position of 12000 give 18000, which is
                // published as the time left. A position of 30500 gives -500, so the reward is
                // requested.
                val leftTime: Long = (buzzVideoState.campaignState.getMinimumTime(totalDuration)
                        - action.currentPosition)
                val isRewardRequested: Boolean =
                    store.state.buzzVideoState().rewardState.requestedRewardOnProgress
                if (leftTime > 0) {
                    store.dispatch(RewardEvents.RewardProgressLeftTimeChanged(leftTime))
                } else {
                    // RequestedRewardOnProgress is dispatched before requestReward. Later progress
                    // events, still at or past the minimum, then find the flag in state and do not
                    // request again.
                    if (!isRewardRequested) {
                        store.dispatch(RewardEvents.RequestedRewardOnProgress)
                        requestReward(store)
                    }
                }
            }
        } else if (action is RewardEvents.RequestRewardPostback) {
            requestReward(store)
        } else if (action is ScreenAction.ClickRewardAlertBtn) {
            // The alert button works through a RequestRewardPostback dispatch, which re-enters
            // invoke and reaches requestReward.
            store.dispatch(RewardEvents.RequestRewardPostback)
        }
        next.dispatch(action)
    }

    val isNetworkConnected: Boolean
        get() = Utils.isNetworkConnected(context)

    @SuppressLint("CheckResult")
    fun requestReward(store: Store<T>) {
        if (isRewardRequesting) {
            return
        }
        isRewardRequesting = true
        val videoItem: VideoItem? = store.state.buzzVideoState().campaignState.videoItem
        videoRewardEventListener.onRequested()
        BuzzLog.d(
            TAG,
            "RequestRewardPostback. postbackUrl : " + videoItem?.postbackUrl
        )
        // When there is no video item, empty strings are sent as the postback URL and session id.
        requestRewardPostbackUsecase
            .requestRewardPostback(
                videoItem?.postbackUrl ?: "",
                videoItem?.sessionId ?: ""
            )
            .subscribe(
                { onRequestRewardPostbackSuccess(store) },
                { e -> onRequestRewardPostbackError(store, e) }
            )
    }

    companion object {
        const val TAG = "RewardMiddleware"
    }
}
