/*
 * Supplies a RemoteConfig per ad unit, building ConfigParams from the app id, the unit id, the
 * user's ad id and auth token, and fixed SDK identifiers. Each distinct ConfigParams key gets one
 * RemoteConfig, created on first request and reused afterwards.
 */
package com.zenvitec.buzzad.benefit.remoteconfig

import android.content.Context
import com.zenvitec.buzzad.benefit.config.BuzzAdBenefitRemoteConfig
import com.zenvitec.buzzad.benefit.core.auth.AuthManager
import com.zenvitec.dagger.base.qualifier.AppId
import com.zenvitec.lib.config.ConfigParams
import com.zenvitec.lib.config.RemoteConfig

class BuzzAdBenefitRemoteConfigImpl(
    private val context: Context,
    @AppId private val appId: String,
    private val authManager: AuthManager
) : BuzzAdBenefitRemoteConfig {
    /**
     * Reuse depends on how ConfigParams compares as a map key; when a changed ad id or auth token
     * yields a key that is not equal, a new RemoteConfig is created and the earlier one stays in
     * the map.
     */
    private val remoteConfigs = mutableMapOf<ConfigParams, RemoteConfig>()
    override fun getUnitConfig(unitId: String?): RemoteConfig {
        val configParams = buildConfigParams(unitId)
        if (!remoteConfigs.containsKey(configParams)) {
            remoteConfigs[configParams] = RemoteConfig(context, configParams)
        }
        return remoteConfigs[configParams]!!
    }

    /**
     * Reads the ad id and auth token from authManager on each call, so the key follows the current
     * session.
     */
    private fun buildConfigParams(unitId: String?): ConfigParams {
        return ConfigParams.Builder(appId)
            .unitId(unitId)
            .ifa(authManager.userProfile.adId)
            .sdkName("BuzzAdBenefit")
            .sdkVersion("3.15.4")
            .sdkVersionCode(41508)
            .authToken(authManager.authToken)
            .build()
    }
}
