/*
 * Default button behaviour: the label comes from a string resource, and a click runs the stored
 * command with the clicked view's context and the feed unit id. init must run before the first
 * click, because both fields are lateinit and reading either one earlier throws.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.fab

import android.content.Context
import android.view.View
import com.zenvitec.buzzad.benefit.presentation.feed.R

class DefaultOptInAndShowPopButtonHandler : OptInAndShowPopButtonHandler() {

    private lateinit var optInAndShowPopCommand: OptInAndShowCommand
    private lateinit var feedUnitId: String

    override fun getOptInAndShowPopButtonText(context: Context): String {
        return context.resources.getString(
            R.string.bz_pop_opt_in_pop_button_text
        )
    }

    override fun init(feedUnitId: String, optInAndShowPopCommand: OptInAndShowCommand) {
        this.feedUnitId = feedUnitId
        this.optInAndShowPopCommand = optInAndShowPopCommand
    }

    override fun onOptInAndShowPopButtonClick(view: View) {
        optInAndShowPopCommand.execute(view.context, feedUnitId)
    }
}
