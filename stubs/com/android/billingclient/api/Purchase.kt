// Stand-in for Google Play Billing's product and purchase records (see BillingClient.kt). Purchases and history
// records read their fields from their JSON, as the store hands them over.
package com.android.billingclient.api

import org.json.JSONObject

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String)
}

/**
 * The signature is dropped in this stub, unlike Play Billing, whose Purchase keeps it for
 * getSignature.
 */
class Purchase(originalJson: String, signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    private val json = JSONObject(originalJson)
    val products: List<String> = productsOf(json)
    val purchaseToken: String = json.optString("purchaseToken")
    val purchaseState: Int = json.optInt("purchaseState", PurchaseState.PURCHASED)
    val isAcknowledged: Boolean = json.optBoolean("acknowledged", false)
}

class PurchaseHistoryRecord(val originalJson: String, signature: String) {
    private val json = JSONObject(originalJson)
    val products: List<String> = productsOf(json)
    val purchaseToken: String = json.optString("purchaseToken")
}

private fun productsOf(json: JSONObject): List<String> =
    json.optJSONArray("productIds")?.let { a -> List(a.length()) { a.getString(it) } } ?: listOf(json.optString("productId"))
