// Stand-in for the LevelPlay (Unity/ironSource) mediation SDK, which is not served here: plain ad units that load and
// show at once by calling their listeners back on the main looper, so the app's ad flows run. No ad network is reached.
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper

object LevelPlay {
    /**
     * Always reports success, ignoring context and request; the real LevelPlay.init contacts the
     * network and can call onInitFailed.
     */
    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        onMain { listener.onInitSuccess(LevelPlayConfiguration()) }
    }
}

internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class LevelPlayInitRequest private constructor() {
    class Builder(appKey: String) {
        fun withUserId(userId: String) = this
        fun build() = LevelPlayInitRequest()
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayConfiguration

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdInfo(val adUnitId: String)

class LevelPlayAdError(val adUnitId: String, val errorCode: Int, val errorMessage: String)
