/*
 * Builds ProfileFormViewModel for ViewModelProvider, taking its use cases, birth-year bounds and
 * event tracker from a ProfileModule created for the given unit id. Any other requested class is
 * rejected with IllegalArgumentException.
 */
package com.zenvitec.buzzad.benefit.profile.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenvitec.buzzad.benefit.profile.di.ProfileModule

class ProfileFormViewModelFactory(context: Context, unitId: String) : ViewModelProvider.Factory {
    /**
     * Passes the application context, so the module does not keep the context handed to the
     * factory.
     */
    private val profileModule = ProfileModule(context.applicationContext, unitId)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Passes when the requested class is ProfileFormViewModel or a supertype of it; the
        // unchecked cast relies on this check.
        if (modelClass.isAssignableFrom(ProfileFormViewModel::class.java)) {
            return ProfileFormViewModel(
                profileModule.provideSubmitProfileInformationUsecase(),
                profileModule.provideSetProfileViewClosedUsecase(),
                profileModule.provideMinBirthYear(),
                profileModule.provideMaxBirthYear(),
                profileModule.provideProfileEventTracker()
            ) as T
        }
        throw IllegalArgumentException("unknown model class $modelClass")
    }
}
