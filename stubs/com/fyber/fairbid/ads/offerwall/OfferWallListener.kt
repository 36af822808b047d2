// Stand-in for FairBid's offer wall listener and error (SDK not served).
package com.fyber.fairbid.ads.offerwall

interface OfferWallListener {
    fun onShow(placementId: String?)
    fun onShowError(placementId: String?, error: OfferWallError)
    fun onClose(placementId: String?)
}

class OfferWallError
