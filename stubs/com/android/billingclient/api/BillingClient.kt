// Stand-in for Google Play Billing (billing-ktx 7.x API; the real library needs the Play Store app, which this host
// lacks). It answers unpaid: no products, no purchase, empty history, and a launched purchase flow ends cancelled.
// Only a test's own call sets a store state (the companion's test hooks). Callbacks run on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** Ends with the test's purchase when one is set for the flow's product, else as cancelled by the user. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productDetailsParamsList.first().productDetails.productId
        val purchase = nextPurchase?.takeIf { it.products.contains(productId) }
        nextPurchase = null
        main.post {
            if (purchase == null) listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            else listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** Test hooks: the store's catalogue and history, the purchase a flow ends with, and what was consumed or acknowledged. */
        @JvmField val products = mutableListOf<ProductDetails>()
        @JvmField val history = mutableMapOf<String, List<PurchaseHistoryRecord>>()
        @JvmField var nextPurchase: Purchase? = null
        @JvmField val consumed = mutableListOf<String>()
        @JvmField val acknowledged = mutableListOf<String>()

        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?)
}

data class BillingResult(val responseCode: Int)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String)

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    BillingClient.acknowledged += params.purchaseToken
    return BillingResult(BillingClient.BillingResponseCode.OK)
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult {
    BillingClient.consumed += params.purchaseToken
    return ConsumeResult(BillingResult(BillingClient.BillingResponseCode.OK), params.purchaseToken)
}

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
    val found = BillingClient.products.filter { p -> params.productList.any { it.productId == p.productId && it.productType == p.productType } }
    return ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), found)
}

suspend fun BillingClient.queryPurchaseHistory(params: QueryPurchaseHistoryParams): PurchaseHistoryResult =
    PurchaseHistoryResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.history[params.productType].orEmpty())
