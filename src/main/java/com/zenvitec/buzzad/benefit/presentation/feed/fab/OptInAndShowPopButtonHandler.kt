package com.zenvitec.buzzad.benefit.presentation.feed.fab

import android.content.Context
import android.view.View

/**
 * The OptInAndShowPopButtonHandler class specifies how to handle the interaction when the optInAndShowPopButton is displayed.
 * The default handler is [DefaultOptInAndShowPopButtonHandler].
 */
abstract class OptInAndShowPopButtonHandler {

    /**
     * No-op by default. Handlers that need the feed unit id or command override this to keep them.
     */
    open fun init(feedUnitId: String, optInAndShowPopCommand: OptInAndShowCommand) {}

    abstract fun getOptInAndShowPopButtonText(context: Context): String

    abstract fun onOptInAndShowPopButtonClick(view: View)
}
