/*
 * A single method that takes a context and a feed unit id and returns nothing.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.fab

import android.content.Context

/**
 * Runs the opt-in-and-show-pop flow for a feed unit; the handler of the pop button is given one in
 * init.
 */
interface OptInAndShowCommand {
    fun execute(context: Context, unitId: String)
}
