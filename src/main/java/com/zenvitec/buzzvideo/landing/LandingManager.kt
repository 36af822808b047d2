/*
 * Launches VideoLandingActivity by storing its LandingData in Injections under an integer key;
 * only that key travels as an intent extra.
 */
package com.zenvitec.buzzvideo.landing

import android.content.Context
import android.content.Intent
import android.util.AndroidRuntimeException
import com.zenvitec.buzzvideo.di.Injections
import com.zenvitec.lib.BuzzLog

internal object LandingManager {
    const val TAG = "LandingManager"
    const val EXTRA_LANDING_KEY = "EXTRA_LANDING_KEY"

    fun startLandingActivity(context: Context, landingKey: Int, landingData: LandingData) {
        // Registering first means the data is stored before the activity can start.
        Injections.registerLandingData(landingKey, landingData)

        val intent = Intent(context, VideoLandingActivity::class.java).apply {
            putExtra(EXTRA_LANDING_KEY, landingKey)
        }
        try {
            context.startActivity(intent)
        } catch (e: AndroidRuntimeException) {
            BuzzLog.d(TAG, e.message.toString())
        }
    }
}
