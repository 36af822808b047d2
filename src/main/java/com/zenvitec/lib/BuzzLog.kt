/*
 * Only a debug level exists; d passes the tag and message straight to Log.d.
 */
package com.zenvitec.lib

import android.util.Log

/**
 * The SDK's log: messages go to Android's log under the caller's tag.
 */
object BuzzLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
