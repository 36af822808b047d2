/*
 * Publishes a new profile-view-closed event on RxBus only when the returned Completable is
 * subscribed, then completes. Each subscription publishes once more.
 */
package com.zenvitec.buzzad.benefit.profile.domain.usecase

import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed
import com.zenvitec.lib.rxbus.RxBus
import io.reactivex.Completable

class SetProfileViewClosedUsecase(
    private val rxBus: RxBus,
) {
    fun invoke(): Completable {
        return Completable.create { emitter ->
            rxBus.publish(RxBusEventProfileViewClosed())
            emitter.onComplete()
        }
    }
}
