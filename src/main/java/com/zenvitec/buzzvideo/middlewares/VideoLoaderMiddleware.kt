/*
 * Fetches the campaign's video item when asked and starts playback once the item is there, for a
 * logged-in user. On FetchVideoItemAndPlay, it either reuses the item already in campaign state or
 * sets the loading flag and requests the item through RequestClickAndFetchVideoItemUsecase. The
 * success handler triggers click beacon tracking, clears loading, stores the item and plays if the
 * video is visible. The error handler dispatches a network error and clears loading. In every case
 * the action itself goes on to next.
 */
package com.zenvitec.buzzvideo.middlewares

import android.content.Context
import com.zenvitec.buzzvideo.auth.VideoAuthManager
import com.zenvitec.buzzvideo.domain.RequestClickAndFetchVideoItemUsecase
import com.zenvitec.buzzvideo.model.NetworkType
import com.zenvitec.buzzvideo.model.VideoError
import com.zenvitec.buzzvideo.model.VideoItem
import com.zenvitec.buzzvideo.redux.Action
import com.zenvitec.buzzvideo.redux.BuzzVideoAppStateContainer
import com.zenvitec.buzzvideo.redux.CampaignAction
import com.zenvitec.buzzvideo.redux.CampaignState
import com.zenvitec.buzzvideo.redux.DispatchFunction
import com.zenvitec.buzzvideo.redux.ErrorEvents
import com.zenvitec.buzzvideo.redux.Middleware
import com.zenvitec.buzzvideo.redux.PlayerEvents
import com.zenvitec.buzzvideo.redux.Store
import com.zenvitec.buzzvideo.redux.TrackerAction
import com.zenvitec.buzzvideo.redux.VideoAction
import com.zenvitec.buzzvideo.util.Utils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class VideoLoaderMiddleware<T : BuzzVideoAppStateContainer>(
    private val context: Context, private val requestClickAndFetchVideoItemUsecase: RequestClickAndFetchVideoItemUsecase,
    private val videoAuthManager: VideoAuthManager
) : Middleware<T> {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Connectivity is checked when the error arrives, to choose between a request error holding
     * the throwable and a disconnected error. Either way, the loading flag set before the request
     * is reset.
     */
    private fun onFetchVideoItemError(store: Store<T>, e: Throwable) {
        if (isNetworkConnected) {
            store.dispatch(
                ErrorEvents.Error(
                    VideoError.NetworkErrorOnConnected(
                        NetworkType.RequestClickAndFetchVideoItem, e
                    )
                )
            )
        } else {
            store.dispatch(
                ErrorEvents.Error(
                    VideoError.NetworkDisconnected(
                        NetworkType.RequestClickAndFetchVideoItem
                    )
                )
            )
        }
        store.dispatch(PlayerEvents.Loading(false))
    }

    val isNetworkConnected: Boolean
        get() = Utils.isNetworkConnected(context)

    private fun onFetchVideoItemSuccess(store: Store<T>, videoItem: VideoItem) {
        store.dispatch(TrackerAction.TrackClickBeacons)
        store.dispatch(PlayerEvents.Loading(false))
        // UpdateVideoItem is dispatched before Play, so the item is already in state when Play
        // goes through the chain. Visibility is read from state after these dispatches.
        store.dispatch(CampaignAction.UpdateVideoItem(videoItem))
        if (store.state.buzzVideoState().visible) store.dispatch(VideoAction.Play)
    }

    override operator fun invoke(
        store: Store<T>,
        action: Action,
        next: DispatchFunction
    ) {
        // Without login, the action is passed on to next without fetching.
        if (!videoAuthManager.isLogin) {
            next.dispatch(action)
            return
        }
        if (action is VideoAction.FetchVideoItemAndPlay) {
            val campaignState: CampaignState = store.state.buzzVideoState().campaignState
            // If an item is already in state, no new click-and-fetch request is made. Only Play is
            // dispatched, and only while the video is visible.
            if (campaignState.videoItem == null) {
                store.dispatch(PlayerEvents.Loading(true))
                val disposable: Disposable = requestClickAndFetchVideoItemUsecase
                    .requestClickAndFetchVideoItem(
                        campaignState.id,
                        campaignState.rawClickUrl,
                        campaignState.getExtraByJsonString(),
                        campaignState.payload
                    )
                    .subscribe(
                        { videoItem -> onFetchVideoItemSuccess(store, videoItem) },
                        { e -> onFetchVideoItemError(store, e) }
                    )
                // The subscription goes into compositeDisposable instead of being dropped.
                compositeDisposable.add(disposable)
            } else {
                if (store.state.buzzVideoState().visible) store.dispatch(VideoAction.Play)
            }
        }
        next.dispatch(action)
    }
}
