/*
 * One process-wide coroutine scope, exposed to Java callers as a plain static field through
 * JvmField.
 */
package com.inmobi.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope that I1 refreshes its values in: off the main thread, and one failed refresh does not
 * cancel the others.
 */
object A9 {
    @JvmField
    val c: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
