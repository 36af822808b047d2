/*
 * Exposes a cached value as a read-only delegated property and refreshes it with the supplied
 * lambda in a launched coroutine, so a read returns the current cache at once instead of waiting
 * for the refresh.
 */
package com.inmobi.media

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch

class I1<T>(
    c: T,
    refreshLogic: () -> T,
    b: Boolean = false,
    z: Boolean = false,
) : ReadOnlyProperty<Any?, T> {

    @JvmField
    var e = false

    @JvmField
    val a: () -> T = refreshLogic

    @JvmField
    val b: Boolean = b

    @JvmField
    @Volatile
    var c: T = c

    @JvmField
    val d = AtomicBoolean(false)

    init {
        if (z) {
            a()
        }
    }

    // Starts a background refresh unless one is already running
    fun a() {
        if (d.compareAndSet(false, true)) {
            e = true
            A9.c.launch {
                try {
                    c = a.invoke()
                } finally {
                    d.set(false)
                }
            }
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // With b false, a read only starts a refresh if none has been started yet; with b true,
        // every read starts one, and that read still returns the older value.
        if (b || !e) {
            a()
        }
        return c
    }
}
