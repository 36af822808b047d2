/*
 * A game exposes its notification count as an RxJava Observable of integers.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.game

import io.reactivex.Observable

/**
 * A game shown in the feed, such as the roulette.
 */
interface SdkFeedGame {
    fun getNotificationCount(): Observable<Int>
}
