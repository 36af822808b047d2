package com.zenvitec.buzzvideo.landing

import com.zenvitec.buzzvideo.di.BuzzVideoComponent

/**
 * The data class that contains information for VideoLandingActivity to display its content.
 *
 * @property buzzVideoComponent The BuzzVideo SDK component that contains SDK data and logic.
 */
data class LandingData (
    val buzzVideoComponent: BuzzVideoComponent
)
