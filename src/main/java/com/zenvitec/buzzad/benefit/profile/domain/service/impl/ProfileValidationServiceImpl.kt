/*
 * Checks profile input against an inclusive birth-year range and the constant names of
 * UserProfile.Gender. A valid value gives an empty Maybe, and an invalid one gives a single error
 * value.
 */
package com.zenvitec.buzzad.benefit.profile.domain.service.impl

import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.buzzad.benefit.profile.domain.service.ProfileValidationService
import io.reactivex.Maybe

class ProfileValidationServiceImpl(
    private val minBirthYear: Int,
    private val maxBirthYear: Int,
) : ProfileValidationService {
    override fun validateBirthYear(birthYear: Int): Maybe<ProfileValidationService.Error> {
        // Both bounds are inclusive, so with a range of 1900..2000 the values 1900 and 2000 pass,
        // while 1899 and 2001 fail.
        return if (birthYear in minBirthYear..maxBirthYear) {
            Maybe.empty()
        } else {
            Maybe.just(ProfileValidationService.Error.InvalidBirthYear)
        }
    }

    override fun validateGender(gender: String): Maybe<ProfileValidationService.Error> {
        // The name must match exactly, with case counting, so "male" fails if the constant is
        // MALE.
        val hasValidGender = enumValueOrNull<UserProfile.Gender>(gender) != null
        return if (hasValidGender) {
            Maybe.empty()
        } else {
            Maybe.just(ProfileValidationService.Error.InvalidGender)
        }
    }
}

/**
 * enumConstants is null for a type that is not an enum, and the safe call then turns that into a
 * null result.
 */
inline fun <reified T : Enum<*>> enumValueOrNull(name: String): T? =
    T::class.java.enumConstants?.find { it.name == name }
