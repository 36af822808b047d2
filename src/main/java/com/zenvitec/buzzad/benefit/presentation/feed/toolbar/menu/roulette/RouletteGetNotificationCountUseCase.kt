/*
 * Adapts an SdkFeedGame to GetNotificationCountUseCase, so callers get the game's notification
 * count through the use case's execute method.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.toolbar.menu.roulette

import com.zenvitec.buzzad.benefit.presentation.feed.game.SdkFeedGame
import com.zenvitec.buzzad.benefit.presentation.feed.toolbar.menu.presenter.usecase.GetNotificationCountUseCase
import io.reactivex.Observable

class RouletteGetNotificationCountUseCase(private val buzzRoulette: SdkFeedGame) : GetNotificationCountUseCase {

    override fun execute(): Observable<Int> {
        // Returns the game's Observable unchanged, with no mapping or error handling added here.
        return buzzRoulette.getNotificationCount()
    }
}
