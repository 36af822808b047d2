/*
 * Decides whether the signed-in user still needs to fill in the profile form.
 */
package com.zenvitec.buzzad.benefit.profile.util

import android.text.TextUtils
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.core.auth.BuzzAdSessionRepository

class BuzzUserProfileUtil internal constructor(private val sessionRepository: BuzzAdSessionRepository) {

    constructor() : this(BuzzAdBenefitBase.getInstance().core.authManager)

    fun needMoreInformation(): Boolean {
        val userProfile = sessionRepository.userProfile
        // True only with an active session, a non-empty userId, and a missing birth year (stored
        // as 0) or a missing gender; birthYear 1990 with gender null returns true.
        return sessionRepository.hasSession() && !TextUtils.isEmpty(userProfile.userId) && (userProfile.birthYear == 0 || userProfile.gender == null)
    }
}
