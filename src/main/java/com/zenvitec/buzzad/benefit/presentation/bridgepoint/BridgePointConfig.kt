/*
 * Carries optional texts and resource ids that customize the bridge point screen. It is
 * Serializable so it can travel in a Bundle, where BridgePointFragment reads it under
 * EXTRA_CONFIG. Any field left unset stays null: the fragment then keeps its layout text or falls
 * back to default and theme icons.
 */
package com.zenvitec.buzzad.benefit.presentation.bridgepoint

import java.io.Serializable

/**
 * The private constructor makes Builder the only way to create an instance, but the fields stay
 * var and can still be changed afterwards.
 */
class BridgePointConfig private constructor(
    var title: String?,
    var description: String?,
    var topImage: Int?,
    var rewardIcon: Int?,
    var highlightedRewardIcon: Int?,
    var appCurrencyIcon: Int?
) : Serializable {
    /**
     * Each setter returns the same builder so calls can be chained. build copies the current
     * values, so setters called later do not affect configs already built.
     */
    class Builder {
        private var title: String? = null
        private var description: String? = null
        private var topImage: Int? = null
        private var rewardIcon: Int? = null
        private var highlightedRewardIcon: Int? = null
        private var appCurrencyIcon: Int? = null

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun description(description: String): Builder {
            this.description = description
            return this
        }

        fun topImage(topImageResId: Int): Builder {
            this.topImage = topImageResId
            return this
        }

        fun rewardIcon(rewardIconDrawableRes: Int): Builder {
            this.rewardIcon = rewardIconDrawableRes
            return this
        }

        fun highlightedRewardIcon(highlightedRewardIconDrawableRes: Int): Builder {
            this.highlightedRewardIcon = highlightedRewardIconDrawableRes
            return this
        }

        fun appCurrencyIcon(appCurrencyIconDrawableRes: Int): Builder {
            this.appCurrencyIcon = appCurrencyIconDrawableRes
            return this
        }

        fun build(): BridgePointConfig {
            return BridgePointConfig(title, description, topImage, rewardIcon, highlightedRewardIcon, appCurrencyIcon)
        }
    }
}
