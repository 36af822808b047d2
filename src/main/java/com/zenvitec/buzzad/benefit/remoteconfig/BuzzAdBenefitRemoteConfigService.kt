/*
 * Reports whether the feed roulette feature is enabled by first refreshing remote config and then
 * reading the flag. update wraps the callback-based refresh in a Completable that completes or
 * fails with it, so the flag is read only after a successful refresh.
 */
package com.zenvitec.buzzad.benefit.remoteconfig

import android.annotation.SuppressLint
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.lib.config.RemoteConfig
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class BuzzAdBenefitRemoteConfigService {

    private val remoteConfig: RemoteConfig
        get() = BuzzAdBenefitBase.getInstance().getRemoteConfig(null)

    /**
     * Each subscription starts a fresh update; the flag defaults to false when absent. If the
     * update fails, the Single fails and no value is read.
     */
    fun isFeedRouletteEnabled(): Single<Boolean> = update()
        .andThen(Single.fromCallable { remoteConfig.getBoolean(FEED_ROULETTE_ENABLED, false) })

    private fun update(): Completable = Completable.create { emitter ->
        updateAndNotify(emitter)
    }

    private fun updateAndNotify(emitter: CompletableEmitter) {
        // The refresh runs on the IO scheduler and signals the emitter on the main thread, so the
        // Single.fromCallable read that follows also runs there.
        remoteConfig.update()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { onUpdateComplete(emitter) },
                { onUpdateError(emitter, it) }
            )
    }
    private fun onUpdateComplete(emitter: CompletableEmitter) {
        emitter.onComplete()
    }

    private fun onUpdateError(emitter: CompletableEmitter, error: Throwable) {
        // tryOnError drops the error instead of raising it as undeliverable if the downstream has
        // already been disposed.
        emitter.tryOnError(error)
    }

    companion object {
        private const val FEED_ROULETTE_ENABLED = "buzzad_feed_roulette_enabled"
    }
}
