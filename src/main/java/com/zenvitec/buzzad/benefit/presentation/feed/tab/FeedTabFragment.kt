/*
 * Base fragment for a feed tab. onCreate reads the tab index from the arguments, and each native
 * ad event is forwarded to the listener set by setOnNativeAdEventListener. Subclasses supply the
 * setup, scroll, refresh and app bar hooks.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.tab

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenvitec.buzzad.benefit.presentation.feed.FeedConfig
import com.zenvitec.buzzad.benefit.presentation.feed.FeedFragment
import com.zenvitec.buzzad.benefit.presentation.feed.FeedViewModelFactory
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAdEventListener
import com.zenvitec.buzzad.benefit.presentation.reward.RewardResult
import kotlin.properties.Delegates

abstract class FeedTabFragment : Fragment(), NativeAdEventListener {
    /**
     * Null until it is set; events that arrive before then are dropped.
     */
    private var eventListener: NativeAdEventListener? = null
    /**
     * Reading it before onCreate assigns it throws, since Delegates.notNull has no initial value.
     */
    protected var tabIndex: Int by Delegates.notNull()

    protected var sessionId: String? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key give tab 0.
        tabIndex = arguments?.getInt(TAB_INDEX, 0) ?: 0
    }

    fun setOnNativeAdEventListener(listener: NativeAdEventListener) {
        eventListener = listener
    }

    override fun onImpressed(nativeAd: NativeAd) {
        eventListener?.onImpressed(nativeAd)
    }

    override fun onClicked(nativeAd: NativeAd) {
        eventListener?.onClicked(nativeAd)
    }

    override fun onRewardRequested(nativeAd: NativeAd) {
        eventListener?.onRewardRequested(nativeAd)
    }

    override fun onRewarded(nativeAd: NativeAd, nativeAdRewardResult: RewardResult?) {
        eventListener?.onRewarded(nativeAd, nativeAdRewardResult)
    }

    override fun onParticipated(nativeAd: NativeAd) {
        eventListener?.onParticipated(nativeAd)
    }

    /**
     * Receives the feed config, scroll listener, view model factory and session id from the host
     * feed.
     */
    abstract fun init(
        feedConfig: FeedConfig?,
        feedScrollListener: FeedFragment.FeedScrollListener?,
        feedViewModelFactory: FeedViewModelFactory,
        sessionId: String?
    )

    abstract fun setFeedScrollListener(feedScrollListener: FeedFragment.FeedScrollListener)

    abstract fun refresh()

    abstract fun notifyAppBarOffsetChanged()

    companion object {
        // Argument key for a string that the tab fragment sets as its container's tag.
        const val CONTAINER_TAG = "com.zenvitec.buzzad.benefit.presentation.feed.tab.CONTAINER_TAG"
        const val TAB_INDEX = "com.zenvitec.buzzad.benefit.presentation.feed.tab.TAB_INDEX"
    }
}
