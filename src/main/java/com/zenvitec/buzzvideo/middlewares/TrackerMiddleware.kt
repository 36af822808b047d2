/*
 * Sends tracking beacon requests as side effects of two actions, and every action goes on to next
 * unchanged. TrackClickBeacons sends the campaign's click beacons. LandingToBrowser sends the VAST
 * click trackings plus the video item's final landing beacon. Both go through
 * RequestEventUrlsUsecase, and each subscription is kept in one shared CompositeDisposable.
 * Failures are only logged and successes do nothing, so the outcome of a beacon request never
 * changes store state.
 */
package com.zenvitec.buzzvideo.middlewares

import com.zenvitec.buzzvideo.domain.RequestEventUrlsUsecase
import com.zenvitec.buzzvideo.model.VideoItem
import com.zenvitec.buzzvideo.redux.Action
import com.zenvitec.buzzvideo.redux.BuzzVideoAppStateContainer
import com.zenvitec.buzzvideo.redux.DispatchFunction
import com.zenvitec.buzzvideo.redux.LandingAction
import com.zenvitec.buzzvideo.redux.Middleware
import com.zenvitec.buzzvideo.redux.Store
import com.zenvitec.buzzvideo.redux.TrackerAction
import com.zenvitec.lib.BuzzLog
import io.reactivex.disposables.CompositeDisposable

class TrackerMiddleware<T : BuzzVideoAppStateContainer>(
    private val requestEventUrlsUsecase: RequestEventUrlsUsecase
) : Middleware<T> {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override operator fun invoke(
        store: Store<T>,
        action: Action,
        next: DispatchFunction
    ) {
        // VideoLoaderMiddleware dispatches TrackClickBeacons after it fetches a video item.
        if (action is TrackerAction.TrackClickBeacons) {
            val clickBeacons = store.state.buzzVideoState().campaignState.clickBeacons
            BuzzLog.d(TAG, "TrackClickBeacons. clickBeacons : $clickBeacons")
            compositeDisposable.add(
                requestEventUrlsUsecase
                    .requestEventUrls(clickBeacons)
                    .subscribe(
                        { onClickBeaconsSuccess() },
                        { e -> logClickBeaconsError(e) }
                    )
            )
        } else if (action is LandingAction.LandingToBrowser) {
            // The list holds nullable strings so the final landing beacon can be added as it is.
            // It is appended after all click trackings, and only when a video item exists.
            val landingUrls: ArrayList<String?> = ArrayList()
            landingUrls.addAll(
                store.state.buzzVideoState().campaignState.vastClickTrackings
            )
            val item: VideoItem? = store.state.buzzVideoState().campaignState.videoItem
            if (item != null) landingUrls.add(item.finalLandingBeacon)
            BuzzLog.d(
                TAG,
                "LandingToBrowser. landingUrls : $landingUrls"
            )
            compositeDisposable.add(
                requestEventUrlsUsecase
                    .requestEventUrls(landingUrls)
                    .subscribe(
                        { onLandingBeaconsSuccess() },
                        { e -> logLandingBeaconsError(e) }
                    )
            )
        }
        next.dispatch(action)
    }

    private fun onClickBeaconsSuccess() {
        //no-op
    }

    private fun logClickBeaconsError(e: Throwable) {
        BuzzLog.e(TAG, e)
    }

    private fun onLandingBeaconsSuccess() {
        //no-op
    }

    private fun logLandingBeaconsError(e: Throwable) {
        BuzzLog.e(TAG, e)
    }

    companion object {
        const val TAG = "TrackerMiddleware"
    }
}
