/*
 * Drives a profile form that asks for birth year and gender, checks both locally, submits them,
 * and reports through LiveData which field is invalid and when the form should close. The view
 * reads birthYears, sets birthYear and gender, then calls submit, skip or onDismiss. init resets
 * the flags and the close signal when the form is shown. submit builds a ProfileInformation only
 * when both fields pass, and the submit use case's Maybe decides the outcome: an emitted error
 * value flags a field, while completion or an unknown failure closes the form. Each user action is
 * also recorded through the event tracker.
 */
package com.zenvitec.buzzad.benefit.profile.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvitec.buzzad.benefit.profile.bi.ProfileEventTracker
import com.zenvitec.buzzad.benefit.profile.domain.model.ProfileInformation
import com.zenvitec.buzzad.benefit.profile.domain.usecase.SetProfileViewClosedUsecase
import com.zenvitec.buzzad.benefit.profile.domain.usecase.SubmitProfileInformationUsecase
import com.zenvitec.lib.BuzzLog
import io.reactivex.MaybeObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

private const val TAG = "ProfileFormViewModel"

class ProfileFormViewModel(
    private val submitProfileInformationUsecase: SubmitProfileInformationUsecase,
    private val setProfileViewClosedUsecase: SetProfileViewClosedUsecase,
    minBirthYear: Int,
    maxBirthYear: Int,
    private val eventTracker: ProfileEventTracker
) : ViewModel() {
    /**
     * Converted to the exact strings "MALE" or "FEMALE" by genderToString before submission.
     */
    enum class Gender {
        MALE,
        FEMALE
    }

    /**
     * Holds the years after minBirthYear up to maxBirthYear inclusive, as strings; for min 1950
     * and max 1953 the array has 3 slots giving "1951", "1952", "1953". Equal bounds give an empty
     * list, and a maxBirthYear below minBirthYear makes IntArray throw on a negative size.
     */
    private val birthYearOptions = IntArray(maxBirthYear - minBirthYear) { minBirthYear + it + 1 }.map { it.toString() }
    private val birthYearInvalid = MutableLiveData(false)
    private val genderInvalid = MutableLiveData(false)
    private val _close = MutableLiveData(false)

    /**
     * Holds the onDismiss subscription so onCleared can dispose it when the ViewModel goes away.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set by the view; it must parse as an Int to pass validation, so a null or non-numeric value
     * flags birthYearInvalid on submit.
     */
    var birthYear: String? = null
    var gender: Gender? = null

    val birthYears: List<String>
        get() = birthYearOptions

    val close: LiveData<Boolean>
        get() = _close

    /**
     * Clears the error flags and the close signal so a reused ViewModel shows no stale errors and
     * does not close at once.
     */
    fun init() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SHOW)
        birthYearInvalid.value = false
        genderInvalid.value = false
        _close.value = false
    }

    val isBirthYearInvalid: LiveData<Boolean>
        get() = birthYearInvalid

    val isGenderInvalid: LiveData<Boolean>
        get() = genderInvalid

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun onDismiss() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.CLOSE)
        // Runs on the IO scheduler; success needs no work and a failure is only logged, so the
        // dismissal neither waits for the result nor reacts to it.
        setProfileViewClosedUsecase.invoke()
            .subscribeOn(Schedulers.io())
            .subscribe({ ignore() }, { logError(it) })
            .run { disposables.add(this) }
    }

    fun skip() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SKIP)
        // Closes without validating or submitting anything.
        _close.value = true
    }

    fun submit() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.TRY_SUBMIT)
        // Null means local validation failed, so nothing is submitted; validation has already
        // flagged each bad field.
        buildProfileInformation()?.let {
            submitProfileInformationUsecase.execute(it)
                .subscribe(object : MaybeObserver<SubmitProfileInformationUsecase.Error> {
                    // An emitted value means a field was rejected; any Error other than the two
                    // handled leaves the flags and the close signal unchanged.
                    override fun onSuccess(errorType: SubmitProfileInformationUsecase.Error) {
                        if (errorType == SubmitProfileInformationUsecase.Error.InvalidBirthYear) {
                            showBirthYearInvalid()
                        } else if (errorType == SubmitProfileInformationUsecase.Error.InvalidGender) {
                            showGenderInvalid()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Do nothing
                    }

                    // An empty completion is the success case.
                    override fun onComplete() {
                        onSubmitSuccess()
                    }

                    // Any failure still closes the form, after recording it with the UNKNOWN
                    // reason and logging it.
                    override fun onError(e: Throwable) {
                        onSubmitUnknownError(e)
                    }
                })
        }
    }

    /**
     * Clears both flags before closing so observers do not see a leftover error.
     */
    private fun onSubmitSuccess() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_SUCCESS)
        birthYearInvalid.value = false
        genderInvalid.value = false
        _close.value = true
    }

    private fun onSubmitUnknownError(error: Throwable) {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_FAILED, mapOf(
            ProfileEventTracker.EventAttributesKey.REASON.toString() to ProfileEventTracker.EventAttributesReasonValue.UNKNOWN.toString()
        ))
        BuzzLog.e(TAG, error)
        _close.value = true
    }

    /**
     * Used both by local validation and by a submit error, so each failure is tracked as
     * SUBMIT_FAILED with the BIRTH_YEAR reason.
     */
    private fun showBirthYearInvalid() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_FAILED, mapOf(
            ProfileEventTracker.EventAttributesKey.REASON.toString() to ProfileEventTracker.EventAttributesReasonValue.BIRTH_YEAR.toString()
        ))
        birthYearInvalid.value = true
    }

    private fun hideBirthYearInvalid() {
        birthYearInvalid.value = false
    }

    private fun showGenderInvalid() {
        eventTracker.trackEvent(ProfileEventTracker.EventType.PROFILE, ProfileEventTracker.EventName.SUBMIT_FAILED, mapOf(
            ProfileEventTracker.EventAttributesKey.REASON.toString() to ProfileEventTracker.EventAttributesReasonValue.GENDER.toString()
        ))
        genderInvalid.value = true
    }

    private fun hideGenderInvalid() {
        genderInvalid.value = false
    }

    private fun genderToString(gender: Gender): String {
        return when (gender) {
            Gender.MALE -> "MALE"
            Gender.FEMALE -> "FEMALE"
        }
    }

    /**
     * Also sets or clears birthYearInvalid to match the result. "1990" passes; null, "" or "19x0"
     * fails.
     */
    private fun isBirthYearValid(): Boolean {
        return birthYear?.toIntOrNull()?.let {
            hideBirthYearInvalid()
            true
        } ?: run {
            showBirthYearInvalid()
            false
        }
    }

    /**
     * Likewise updates genderInvalid while checking that a gender was chosen.
     */
    private fun isGenderValid(): Boolean {
        return (gender != null).also {
            if (it) {
                hideGenderInvalid()
            } else {
                showGenderInvalid()
            }
        }
    }

    private fun isFormValid(): Boolean {
        // Both checks run so that every invalid field is flagged
        val birthYearValid = isBirthYearValid()
        val genderValid = isGenderValid()
        return birthYearValid && genderValid
    }

    private fun buildProfileInformation(): ProfileInformation? {
        return if (isFormValid()) {
            // The non-null assertions rely on isFormValid having just confirmed that birthYear
            // parses and that gender is set.
            ProfileInformation(birthYear!!.toInt(), genderToString(gender!!))
        } else {
            null
        }
    }

    private fun logError(error: Throwable) {
        BuzzLog.e(TAG, error)
    }

    private fun ignore() {
        // nothing to do
    }
}
