/*
 * Each member passes its result to RewardTracker.report with a fixed page number instead of
 * AppState.pageIndex, so the answer reaches that page's bridge whichever page is current.
 */
package unnamed

/**
 * The last step of a page's reward ad: once the ad that page asked for has finished (or failed with no network left
 * to try), the page is told the result. Each member stands for one page (see RewardTracker): interstitial for
 * page 1, small for 2, large for 3, banner for 4, as LevelPlayAdManager picks them by AppState.pageIndex.
 */
object FallbackAds {
    fun showInterstitial(result: String) = RewardTracker.report(1, result)

    fun showSmall(result: String) = RewardTracker.report(2, result)

    fun showLarge(result: String) = RewardTracker.report(3, result)

    fun showBanner(result: String) = RewardTracker.report(4, result)
}
