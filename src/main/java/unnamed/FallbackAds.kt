package unnamed

/**
 * Ends a page's reward ad when its own ad network has finished, or failed with no other network left: the page
 * that asked (1 interstitial, 2 small, 3 large, 4 banner ad page) is told the result through RewardTracker.
 */
object FallbackAds {
    fun showInterstitial(result: String) = RewardTracker.report(1, result)

    fun showSmall(result: String) = RewardTracker.report(2, result)

    fun showLarge(result: String) = RewardTracker.report(3, result)

    fun showBanner(result: String) = RewardTracker.report(4, result)
}
