/*
 * Callers subscribe to the returned Maybe. Error is abstract, so every failure emitted is an
 * instance of some subclass.
 */
package com.zenvitec.buzzad.benefit.profile.domain.repository

import com.zenvitec.buzzad.benefit.profile.domain.model.ProfileInformation
import io.reactivex.Maybe

interface ProfileRepository {
    /**
     * A failure to update the profile; the Maybe completes empty on success.
     */
    abstract class Error

    fun updateProfileInformation(profileInformation: ProfileInformation): Maybe<Error>
}
