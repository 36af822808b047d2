// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here; its service needs
// Google's hosts). The registration token is made here: one random id for the process, as a token names one install.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Changes with every process, unlike an FCM token, which lasts across restarts.
     */
    private val registrationToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    companion object {
        private val sole by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = sole
    }
}
