/*
 * Gives callers the bus stream of profile-view-closed events, the events
 * SetProfileViewClosedUsecase publishes on the shared RxBus.
 */
package com.zenvitec.buzzad.benefit.profile.domain.usecase

import com.zenvitec.buzzad.benefit.profile.domain.model.RxBusEventProfileViewClosed
import com.zenvitec.lib.rxbus.RxBus
import io.reactivex.Observable

class GetProfileViewClosedObservableUsecase(
    private val rxBus: RxBus,
) {
    fun invoke(): Observable<RxBusEventProfileViewClosed> {
        return rxBus.register(RxBusEventProfileViewClosed::class.java)
    }
}
