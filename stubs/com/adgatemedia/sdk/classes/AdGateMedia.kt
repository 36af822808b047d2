// Stand-in for the AdGate Media SDK (an .aar not served from any registry): loadOfferWall reports a load, and
// showOfferWall "opens" the loaded wall and reports its close, on the main looper, so the app's offer-wall flow runs.
package com.adgatemedia.sdk.classes

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdGateMedia private constructor() {
    private var loaded = false

    fun loadOfferWall(context: Context, wallCode: String, userId: String, subIds: HashMap<String, String>, onSuccess: () -> Unit, onFail: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            loaded = userId.isNotEmpty()
            if (loaded) onSuccess() else onFail("user id is empty")
        }
    }

    fun showOfferWall(context: Context, onClosed: () -> Unit) {
        if (!loaded) return
        loaded = false
        Handler(Looper.getMainLooper()).post { onClosed() }
    }

    companion object {
        private val instance = AdGateMedia()

        @JvmStatic
        fun getInstance() = instance
    }
}
