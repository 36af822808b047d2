/*
 * Holds the state of a feed screen as LiveData fields that are filled from reactive sources. At
 * construction it subscribes to the remote feed config, the new-UI flag, opt-in bus events, the
 * total reward stream and the user context, and writes each result into its own LiveData field.
 * The base reward path starts at requestBaseRewardIfAvailable, which fetches the reward for the
 * user profile. If the amount is positive, it claims the reward, checks bridge point activation,
 * and then posts either a plain amount or the amount paired with the point config's minimum redeem
 * amount. Subscriptions added to compositeDisposable are disposed in onCleared.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.core.models.BaseReward
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.buzzad.benefit.core.point.BuzzAdPointConfig
import com.zenvitec.buzzad.benefit.core.point.PointManager
import com.zenvitec.buzzad.benefit.core.reward.domain.BaseRewardUseCase
import com.zenvitec.buzzad.benefit.core.usercontext.domain.model.UserContext
import com.zenvitec.buzzad.benefit.presentation.feed.FeedConfig
import com.zenvitec.buzzad.benefit.presentation.feed.FeedRemoteConfigService
import com.zenvitec.buzzad.benefit.presentation.feed.SingleLiveEvent
import com.zenvitec.buzzad.benefit.presentation.feed.domain.TotalRewardUseCase
import com.zenvitec.buzzad.benefit.presentation.feed.domain.valueobject.FeedRemoteConfig
import com.zenvitec.buzzad.benefit.presentation.feed.fab.OptInAndShowPopSuccessEvent
import com.zenvitec.buzzad.benefit.presentation.feed.toolbar.menu.MenuType
import com.zenvitec.lib.BuzzLog
import com.zenvitec.lib.rxbus.RxBus

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
internal class FeedViewModel(
    private val feedConfig: FeedConfig,
    private val feedRemoteConfigService: FeedRemoteConfigService,
    private val baseRewardUseCase: BaseRewardUseCase,
    private val userProfile: UserProfile?,
    private val pointManager: PointManager?,
    private val totalRewardUseCase: TotalRewardUseCase
) : ViewModel() {

    /**
     * Only applyTotalReward writes this field, and callers read it through the read-only
     * totalReward; null is a valid value that comes from the use case.
     */
    private val _totalReward = MutableLiveData<Int?>()
    val totalReward: LiveData<Int?>
        get() = _totalReward

    var tabNames = MutableLiveData<List<String>>()

    /**
     * Starts as null and is set only when the remote config has tabs; the outer list holds one
     * list of filter names per tab index.
     */
    var filterNames = MutableLiveData<List<List<String>>>(null)

    var isTabVisible = MutableLiveData(false)

    val receivedBaseReward: MutableLiveData<Int> = MutableLiveData()

    val bridgePointReceivedBaseReward: MutableLiveData<BridgePointBaseReward> =
        MutableLiveData()

    val optInAndShowPopSuccess: MutableLiveData<Boolean> = MutableLiveData()

    val isFeedFragmentDestroyed = SingleLiveEvent<Boolean>()

    val isProcessing = MutableLiveData<Boolean>()

    val isRouletteEnabled = MutableLiveData<Boolean>()

    val clickedMenu = SingleLiveEvent<MenuType>()

    val isNewUiEnabled = MutableLiveData<Boolean>()

    /**
     * Set from the user context's pointInfo.unit; if loading the user context fails, it stays
     * unset and the error is only logged.
     */
    val pointUnit = MutableLiveData<String>()

    private val compositeDisposable = CompositeDisposable()

    /**
     * These subscriptions start at construction, so the fields can fill before any observer
     * attaches; LiveData then hands its latest value to observers that attach later.
     */
    init {
        observeRemoteConfig()
        observeNewUi()
        observeOptInEvent()
        observeTotalReward()
        fetchUserContext()
    }

    private fun fetchUserContext() {
        // The result is moved to the main thread because applyPointUnit sets LiveData.value, which
        // must run on the main thread.
        compositeDisposable.add(
            BuzzAdBenefitBase.getInstance()
                .core
                .userContextUsecase
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { userContext -> applyPointUnit(userContext) },
                    { error -> logUserContextError(error) }
                )
        )
    }

    private fun applyPointUnit(userContext: UserContext) {
        pointUnit.value = userContext.pointInfo.unit
    }

    private fun logUserContextError(error: Throwable) {
        BuzzLog.e(TAG, "Failed to load UserContext", error)
    }

    private fun observeRemoteConfig() {
        feedRemoteConfigService.getFeedRemoteConfig()
            .doOnSuccess { feedRemoteConfig ->
                tabNames.value = feedRemoteConfig.tabNames
                isTabVisible.value = feedRemoteConfig.isTabUiEnabled
                if (feedRemoteConfig.tabs != null) {
                    // With three tabs, indices 0, 1 and 2 each go through getFilterNames, which
                    // gives a list of three filter-name lists in tab order.
                    filterNames.value = (0 until feedRemoteConfig.tabs.size)
                        .map { feedRemoteConfig.getFilterNames(it) }
                }
            }
            .subscribe(
                this::onRemoteConfigLoaded,
                { throwable ->
                    BuzzLog.e(TAG, "Failed to load FeedRemoteConfigRecord", throwable)
                }
            )
    }

    private fun observeOptInEvent() {
        // Bus events are received on the main thread so onOptInSuccess can set
        // optInAndShowPopSuccess directly; errors are only logged at debug level.
        RxBus.register(OptInAndShowPopSuccessEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onOptInSuccess(it) },
                { BuzzLog.d(TAG, it) }
            )
            .addTo(compositeDisposable)
    }

    private fun observeTotalReward() {
        compositeDisposable.add(
            totalRewardUseCase.getTotalReward()
                .subscribe(
                    { totalReward -> applyTotalReward(totalReward) },
                    { BuzzLog.d(TAG, "", it) },
                )
        )
    }

    /**
     * Passes a null total through unchanged, so observers must handle a null value.
     */
    private fun applyTotalReward(totalReward: Int?) {
        _totalReward.value = totalReward
    }

    private fun observeNewUi() {
        feedRemoteConfigService.isNewUiEnabled()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isNewUiEnabled -> applyNewUi(isNewUiEnabled) },
                { ignoreError(it) }
            )
    }

    private fun applyNewUi(isNewUiEnabled: Boolean) {
        this.isNewUiEnabled.value = isNewUiEnabled
    }

    /**
     * This is public and not called from init; any error sets isRouletteEnabled to false, so
     * observers always get a definite value.
     */
    fun fetchRouletteConfig() {
        feedRemoteConfigService.isFeedRouletteEnabled()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isFeedRouletteEnabled ->
                    isRouletteEnabled.value = isFeedRouletteEnabled
                },
                { isRouletteEnabled.value = false }
            )
    }

    private fun onRemoteConfigLoaded(remoteConfig: FeedRemoteConfig) {
    }

    private fun onOptInSuccess(event: OptInAndShowPopSuccessEvent) {
        optInAndShowPopSuccess.value = true
    }

    /**
     * Disposing cancels every subscription that was added to compositeDisposable, so none of them
     * writes LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    private fun ignoreError(throwable: Throwable) {
        // NO-OP
    }

    fun onFeedFragmentDestroyed() {
        isFeedFragmentDestroyed.value = true
    }

    fun onMenuClicked(menuType: MenuType) {
        clickedMenu.value = menuType
    }

    /**
     * Does nothing when there is no profile or when userId or adId is null or empty; userDeviceId
     * is passed on without a check, together with the feed unit id.
     */
    fun requestBaseRewardIfAvailable() {
        userProfile?.run {
            if (userId.isNullOrEmpty() || adId.isNullOrEmpty()) {
                return
            }
            baseRewardUseCase.fetchFeedBaseReward(
                userId,
                adId,
                userDeviceId,
                feedConfig.unitId
            ).subscribe(
                { onFetchedBaseReward(it) },
                {
                    BuzzLog.e(
                        TAG, "Failed to get base reward", it
                    )
                }
            )
        }
    }

    private fun onFetchedBaseReward(baseReward: BaseReward) {
        // A zero or negative amount ends the flow with nothing posted; for example, amount 0 skips
        // the claim entirely.
        if (baseReward.amount > 0) {
            requestBaseReward(baseReward)
        }
    }

    // Falls back to "not activated" when no point manager is available
    private fun isBridgePointActivated(): Single<Boolean> {
        return pointManager?.isActivated() ?: Single.just(false)
    }

    private fun requestBaseReward(baseReward: BaseReward) {
        userProfile?.run {
            // andThen runs the activation check only after the reward request completes; if the
            // request fails, the check is skipped and the error goes to logBaseRewardError.
            baseRewardUseCase.requestBaseReward(
                userId, adId, userDeviceId, feedConfig.unitId, baseReward
            )
                .andThen(isBridgePointActivated())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isBridgePointActivated ->
                        onBridgePointActivation(baseReward, isBridgePointActivated)
                    },
                    {
                        logBaseRewardError(baseReward, it)
                    }
                )
        }
    }

    private fun logBaseRewardError(
        baseReward: BaseReward, throwable: Throwable
    ) {
        BuzzLog.e(
            TAG, "Failed to handle base reward: $baseReward", throwable
        )
    }

    private fun onBridgePointActivation(
        baseReward: BaseReward, isBridgePointActivated: Boolean
    ) {
        // When bridge point is active, the amount is posted only after the point config loads; if
        // pointManager or its appConfig is null, nothing is posted at all.
        if (isBridgePointActivated) {
            pointManager?.appConfig?.subscribe(
                { postBridgePointReward(baseReward, it) },
                { logBridgePointError(baseReward, it) }
            )
        } else {
            // This is the non-bridge path, so observers get only the raw amount and no redeem
            // threshold.
            receivedBaseReward.value = baseReward.amount
        }
    }

    private fun postBridgePointReward(baseReward: BaseReward, appConfig: BuzzAdPointConfig) {
        // For an amount of 100 and a config minRedeemAmount of 500, observers receive
        // BridgePointBaseReward(amount = 100, minRedeemReward = 500).
        val bridgePointBaseReward = BridgePointBaseReward(
            amount = baseReward.amount,
            minRedeemReward = appConfig.minRedeemAmount
        )
        bridgePointReceivedBaseReward.value = bridgePointBaseReward
    }

    private fun logBridgePointError(
        baseReward: BaseReward,
        throwable: Throwable
    ) {
        BuzzLog.e(
            TAG, "Failed to handle base reward: $baseReward", throwable
        )
    }

    /**
     * Pairs the granted amount with the minimum redeem amount, so observers of
     * bridgePointReceivedBaseReward get both values in one emission.
     */
    internal data class BridgePointBaseReward(
        val amount: Int,
        val minRedeemReward: Int,
    )

    companion object {
        private const val TAG = "FeedViewModel"
    }
}
