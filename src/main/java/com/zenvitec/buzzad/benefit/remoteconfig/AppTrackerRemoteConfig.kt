/*
 * Answers whether app tracking is enabled, reading the flag from remote config at most once per
 * UPDATE_INTERVAL and caching the result in one process-wide instance. fetchAppTrackingEnabled
 * returns the cached value while it is fresh. Otherwise it fetches, parses the flag, stores the
 * time and the value, and on failure falls back to the last stored value. The two fields are the
 * state shared between calls and are written from the fetch's success callbacks.
 */
package com.zenvitec.buzzad.benefit.remoteconfig

import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.lib.BuzzLog
import com.zenvitec.lib.config.RemoteConfig
import com.zenvitec.lib.config.domain.model.Config
import io.reactivex.Single
import java.util.Date

private const val TAG = "BuzzAdBenefitRemoteConfig"

class AppTrackerRemoteConfig private constructor() {
    /**
     * Null until the first successful fetch, which keeps the cache expired until then.
     */
    private var lastUpdated: Date? = null
    /**
     * Starts false, so a failed first fetch reports tracking as disabled.
     */
    private var lastAppTrackerEnabled: Boolean = false

    private val remoteConfig: RemoteConfig
        get() = BuzzAdBenefitBase.getInstance().getRemoteConfig(null)

    fun fetchAppTrackingEnabled(): Single<Boolean> {
        return if (isCacheExpired()) {
            remoteConfig.fetchConfigs()
                .map(::parseTrackingEnabled)
                .doOnSuccess(::updateLastUpdatedTime)
                .doOnSuccess(::updateLastAppTrackerEnabled)
                .onErrorReturn(::fallbackToLastEnabled)
        } else {
            BuzzLog.d(TAG, "AppTracking is ${if (lastAppTrackerEnabled) "enabled" else "disabled"}. found from cache")
            Single.just(lastAppTrackerEnabled)
        }
    }

    private fun isCacheExpired(): Boolean {
        // With lastUpdated at time T, the cache expires once now exceeds T + 28,800,000 ms; a
        // missing lastUpdated counts as expired.
        return lastUpdated?.run {
            val now = Date().time
            now > time + UPDATE_INTERVAL
        } ?: true
    }

    private fun updateLastAppTrackerEnabled(enabled: Boolean) {
        this.lastAppTrackerEnabled = enabled
    }

    /**
     * The parameter is unused; it is there so the method fits doOnSuccess.
     */
    private fun updateLastUpdatedTime(enabled: Boolean) {
        this.lastUpdated = Date()
    }

    private fun parseTrackingEnabled(config: Config): Boolean {
        // A missing key defaults to enabled.
        return config.getValue(KEY_APP_TRACKING_ENABLED)?.toBoolean()?.also {
            BuzzLog.d(TAG, "AppTracking is ${if (it) "enabled" else "disabled"}")
        } ?: run {
            //  use default enabled
            true.also {
                BuzzLog.d(TAG, "AppTracking is enabled. There is no key in remote configs")
            }
        }
    }

    private fun fallbackToLastEnabled(throwable: Throwable): Boolean {
        BuzzLog.d(TAG, "AppTracking Config Fetching is failure. Use lastUpdatedConfig[$lastAppTrackerEnabled]", throwable)
        return lastAppTrackerEnabled
    }

    companion object {

        const val KEY_APP_TRACKING_ENABLED = "buzz_app_tracking_enabled"

        const val UPDATE_INTERVAL = 8 * 60 * 60 * 1000L // 8 hours

        @Volatile
        private var instance: AppTrackerRemoteConfig? = null

        @JvmStatic
        fun getInstance(): AppTrackerRemoteConfig {
            // Locks on every call, so concurrent first calls create only one instance.
            return synchronized(this) {
                instance ?: AppTrackerRemoteConfig().also {
                    instance = it
                }
            }
        }
    }
}
