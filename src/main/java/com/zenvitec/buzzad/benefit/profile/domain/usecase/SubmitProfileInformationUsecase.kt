/*
 * Validates submitted profile information and, only if it is valid, passes it to the repository.
 * Every outcome is reduced to one optional domain Error.
 */
package com.zenvitec.buzzad.benefit.profile.domain.usecase

import com.zenvitec.buzzad.benefit.profile.domain.model.ProfileInformation
import com.zenvitec.buzzad.benefit.profile.domain.repository.ProfileRepository
import com.zenvitec.buzzad.benefit.profile.domain.service.ProfileValidationService
import io.reactivex.Maybe

class SubmitProfileInformationUsecase(
    private val profileValidationService: ProfileValidationService,
    private val repository: ProfileRepository,
) {
    sealed class Error {
        object InvalidBirthYear : Error()

        object InvalidGender : Error()

        object UnknownError : Error()
    }

    fun execute(profileInformation: ProfileInformation): Maybe<Error> {
        // concat subscribes to the sources one at a time, in order, and firstElement stops at the
        // first error emitted. For example, with a valid year and gender "X", the first source
        // completes empty and the second emits InvalidGender, so the repository is never reached.
        // If all three sources complete empty, the result completes empty, which means success.
        return Maybe.concat(
            profileValidationService.validateBirthYear(profileInformation.birthYear).map { mapBirthYearError(it) },
            profileValidationService.validateGender(profileInformation.gender).map { mapGenderError(it) },
            // deferred so the profile is only updated after both validations passed
            Maybe.defer { repository.updateProfileInformation(profileInformation) }.map { mapUnknownError(it) },
        ).firstElement()
    }

    /**
     * Each mapper labels the error by the source it came from and ignores the value it receives.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun mapBirthYearError(e: ProfileValidationService.Error): Error {
        return Error.InvalidBirthYear
    }

    @Suppress("UNUSED_PARAMETER")
    private fun mapGenderError(e: ProfileValidationService.Error): Error {
        return Error.InvalidGender
    }

    @Suppress("UNUSED_PARAMETER")
    private fun mapUnknownError(e: ProfileRepository.Error): Error {
        return Error.UnknownError
    }
}
