/*
 * Two independent checks, each returning a Maybe. The sealed Error has one object per check, so a
 * when over Error needs no else branch.
 */
package com.zenvitec.buzzad.benefit.profile.domain.service

import io.reactivex.Maybe

/**
 * Each check completes empty when the value is valid and emits the Error otherwise.
 */
interface ProfileValidationService {
    sealed class Error {
        object InvalidBirthYear : Error()

        object InvalidGender : Error()
    }

    fun validateBirthYear(birthYear: Int): Maybe<Error>

    fun validateGender(gender: String): Maybe<Error>
}
