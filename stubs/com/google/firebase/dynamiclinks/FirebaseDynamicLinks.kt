// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here; the service was shut
// down). No link is pending unless a test sets one with setPendingLink.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {
    private var pendingLink: Uri? = null

    /** The link that the app was opened with, taken once; null when there is none. */
    fun getDynamicLink(@Suppress("UNUSED_PARAMETER") intent: Intent): Task<PendingDynamicLinkData?> {
        val link = pendingLink ?: return Tasks.forResult(null)
        pendingLink = null
        return Tasks.forResult(PendingDynamicLinkData(link))
    }

    fun setPendingLink(link: Uri?) {
        pendingLink = link
    }

    companion object {
        private val sole by lazy { FirebaseDynamicLinks() }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = sole
    }
}
