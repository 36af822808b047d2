/*
 * Applies a submitted birth year and gender to the SDK's current user profile, and reports
 * completion once a session-ready broadcast arrives. updateProfileInformation rebuilds and stores
 * the profile as soon as it is called. It then returns a Maybe whose subscription registers a
 * one-shot receiver. That receiver unregisters itself and completes the Maybe, and no code here
 * emits an error value.
 */
package com.zenvitec.buzzad.benefit.profile.data.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.buzzad.benefit.profile.domain.model.ProfileInformation
import com.zenvitec.buzzad.benefit.profile.domain.repository.ProfileRepository
import com.zenvitec.buzzad.benefit.util.SessionEventBroadcastManager
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter

class ProfileRepositoryImpl(
    private val context: Context,
) : ProfileRepository {
    override fun updateProfileInformation(profileInformation: ProfileInformation): Maybe<ProfileRepository.Error> {
        // BuzzAdSDK Update
        val currentProfile = BuzzAdBenefitBase.getInstance().core.authManager.userProfile
        // UserProfile.Gender.valueOf throws if the gender string is not an exact constant name, so
        // callers must validate the gender before this point.
        val profile = UserProfile.Builder(currentProfile)
            .birthYear(profileInformation.birthYear)
            .gender(UserProfile.Gender.valueOf(profileInformation.gender))
            .sessionKey(null)
            .build()
        // The new profile is stored at call time, before anyone subscribes to the returned Maybe.
        BuzzAdBenefitBase.getInstance().core.userProfile = profile

        // Each subscription registers its own receiver, so subscribing twice waits for the
        // broadcast twice.
        return Maybe.create { emitter ->
            registerSessionReadyBroadcastReceiver(emitter, profile)
        }
    }

    private fun registerSessionReadyBroadcastReceiver(
        emitter: MaybeEmitter<ProfileRepository.Error>,
        profile: UserProfile,
    ) {
        SessionEventBroadcastManager.registerSessionReadyBroadcastReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The receiver unregisters before completing, so only the first broadcast
                    // reaches the emitter.
                    SessionEventBroadcastManager.unregisterSessionReadyBroadcastReceiver(this)
                    emitter.onComplete()
                }
            },
            profile,
        )
    }
}
