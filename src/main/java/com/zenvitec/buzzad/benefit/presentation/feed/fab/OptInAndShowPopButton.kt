/*
 * Extended floating action button that takes its tint and icon from a theme and folds or unfolds
 * as the list scrolls. The global theme is applied during construction, and setBuzzAdTheme swaps
 * in another theme and repaints. onScroll expects the caller to pass a vertical offset on each
 * scroll event. Below 10 the label shows, and from 10 up only the icon remains.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.fab

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.zenvitec.buzzad.benefit.presentation.BuzzAdTheme
import com.zenvitec.buzzad.benefit.presentation.feed.R
import com.zenvitec.buzzad.benefit.presentation.theme.ZenvitecTheme
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

internal class OptInAndShowPopButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.extendedFloatingActionButtonStyle,
) : ExtendedFloatingActionButton(
    ContextThemeWrapper(
        context,
        R.style.Theme_MaterialComponents
    ),
    attrs,
    defStyleAttr
) {
    private var zenvitecTheme: ZenvitecTheme<*> = BuzzAdTheme.getGlobalTheme()

    init {
        applyTheme()
    }

    private fun applyTheme() {
        backgroundTintList = ColorStateList.valueOf(zenvitecTheme.colorPrimary(context))
        icon = ContextCompat.getDrawable(context, zenvitecTheme.getRewardIcon())
        invalidate()
    }

    fun onScroll(calculatedVerticalScrollOffset: Int) {
        // The isExtended checks keep repeated scroll events from restarting the animation. An
        // offset of 4 extends only a shrunk button, and an offset of 30 shrinks only an extended
        // one.
        if (calculatedVerticalScrollOffset < 10 && !isExtended) {
            extend()
        } else if (calculatedVerticalScrollOffset >= 10 && isExtended) {
            shrink()
        }
    }

    fun setBuzzAdTheme(zenvitecTheme: ZenvitecTheme<*>) {
        this.zenvitecTheme = zenvitecTheme
        applyTheme()
    }

    companion object {

    }
}
