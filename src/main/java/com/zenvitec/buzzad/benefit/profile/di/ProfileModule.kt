/*
 * Builds the profile feature's objects by hand. Every provide method except provideRxBus creates a
 * new instance on each call. provideRxBus returns the single RxBus object, so the use case that
 * publishes view-closed events and the one that observes them share one bus. The submit use case
 * gets a validation service bounded by the birth-year limits below and a repository that writes to
 * the SDK.
 */
package com.zenvitec.buzzad.benefit.profile.di

import android.content.Context
import com.zenvitec.buzzad.benefit.profile.bi.ProfileEventTracker
import com.zenvitec.buzzad.benefit.profile.data.repository.ProfileRepositoryImpl
import com.zenvitec.buzzad.benefit.profile.domain.repository.ProfileRepository
import com.zenvitec.buzzad.benefit.profile.domain.service.ProfileValidationService
import com.zenvitec.buzzad.benefit.profile.domain.service.impl.ProfileValidationServiceImpl
import com.zenvitec.buzzad.benefit.profile.domain.usecase.GetProfileViewClosedObservableUsecase
import com.zenvitec.buzzad.benefit.profile.domain.usecase.SetProfileViewClosedUsecase
import com.zenvitec.buzzad.benefit.profile.domain.usecase.SubmitProfileInformationUsecase
import com.zenvitec.lib.rxbus.RxBus
import java.util.Calendar

/**
 * This is read once, when the file's top-level properties are initialised, and it is not refreshed
 * if the process runs past a year change.
 */
private val MAX_BIRTH_YEAR = Calendar.getInstance().get(Calendar.YEAR)
/**
 * If the year read is N, the range accepted by validation is N-100..N, both ends included.
 */
private val MIN_BIRTH_YEAR = MAX_BIRTH_YEAR - 100

class ProfileModule(
    private val context: Context,
    private val unitId: String,
) {
    fun provideSubmitProfileInformationUsecase(): SubmitProfileInformationUsecase {
        return SubmitProfileInformationUsecase(
            provideProfileValidationService(),
            provideProfileRepository(),
        )
    }

    fun provideGetProfileViewClosedObservableUsecase(): GetProfileViewClosedObservableUsecase {
        return GetProfileViewClosedObservableUsecase(provideRxBus())
    }

    fun provideSetProfileViewClosedUsecase(): SetProfileViewClosedUsecase {
        return SetProfileViewClosedUsecase(provideRxBus())
    }

    fun provideProfileRepository(): ProfileRepository {
        return ProfileRepositoryImpl(context)
    }

    fun provideProfileValidationService(): ProfileValidationService {
        return ProfileValidationServiceImpl(
            provideMinBirthYear(),
            provideMaxBirthYear(),
        )
    }

    /**
     * RxBus is a Kotlin object, so this hands out the same instance every time.
     */
    fun provideRxBus(): RxBus = RxBus

    fun provideMinBirthYear(): Int = MIN_BIRTH_YEAR

    fun provideMaxBirthYear(): Int = MAX_BIRTH_YEAR

    /**
     * Each call builds a new tracker bound to the unitId this module was created with.
     */
    fun provideProfileEventTracker() = ProfileEventTracker(unitId)
}
