/*
 * Declares what the feed expects from an external account integration: opening point history,
 * checking login state, and requesting a point-history message for a view and ad, with an
 * onConfirm listener.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.extauth

import android.view.View
import androidx.lifecycle.j
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd

internal interface NaverpayManager {
    fun openPointHistory()
    fun isLoggedIn(): Boolean
    fun requestPointHistoryMessage(
        view: View,
        nativeAd: NativeAd,
        listener: PointHistorySnackBarListener
    )
    fun setLifecycleObserver(lifecycle: j)

    interface PointHistorySnackBarListener {
        fun onConfirm()
    }
}
