/*
 * Each execute call returns an RxJava Observable whose integers are the badge counts.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.toolbar.menu.presenter.usecase

import io.reactivex.Observable

/**
 * The source of the count shown on a toolbar menu's badge.
 */
interface GetNotificationCountUseCase {
    fun execute(): Observable<Int>
}
