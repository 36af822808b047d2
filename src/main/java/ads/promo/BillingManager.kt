/*
 * Bridges Google Play Billing to a script layer: it connects the client, loads details for four
 * one-time and two subscription products, starts purchase flows, and reports prices and results
 * back through ScriptRunner.evaluateJavascript. New purchases arrive in onPurchasesUpdated, which
 * launches handlePurchase for each one; that method consumes or acknowledges with Play and posts
 * the token to the server through sendPurchaseToken. queryPurchaseHistory replays past records
 * through processPurchaseRecords, which batches them into JSON arrays for sendRecords.
 * connectBillingClient must run first, because every other method uses the lateinit billingClient,
 * and the launch and price methods do nothing until loadProductDetails has filled the product
 * lists.
 */
package ads.promo

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.ScriptRunner
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object BillingManager : PurchasesUpdatedListener, CoroutineScope {

    /**
     * Parent job for every coroutine launched through this object's scope.
     */
    private val scope = Job()

    /**
     * Combines Main with the shared job, so coroutines launched from the setup callback and from
     * onPurchasesUpdated start on the main thread and move to IO only inside withContext blocks.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope


    /**
     * Set to this object in connectBillingClient and handed to the client builder as its purchase
     * listener.
     */
    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener

    /**
     * Subscription product details, replaced on each loadProductDetails call and read by
     * launchSubscriptionFlow and sendProductPrices.
     */
    private lateinit var productDetailsList: List<ProductDetails>


    /**
     * One-time (INAPP) product details, replaced on each loadProductDetails call and read by
     * launchPurchaseFlow and sendProductPrices.
     */
    private lateinit var productDetailsListConsumable: List<ProductDetails>


    /**
     * Created in connectBillingClient; a call that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Turns history records into server payloads. For subscriptions, when acknowledge is true, a
     * record not marked acknowledged is sent to the server first and acknowledged with Play only
     * when the reply is "1". For one-time records, when acknowledge is false, each record is
     * consumed. Whatever branch it takes, every record is added to one of two arrays that are sent
     * at the end.
     */
    private suspend fun processPurchaseRecords(records: List<PurchaseHistoryRecord>, acknowledge: Boolean, forSubscription: Boolean) {
        val params = JSONArray()
        val recovParams = JSONArray()

        records.forEach { record ->
            val json = JSONObject(record.originalJson)

            // A missing key counts as acknowledged, so such a subscription record is not
            // acknowledged again here.
            val acknowledged = json.optBoolean("acknowledged", true)

            val skuId = record.products[0]
            // Trace: forSubscription=true, acknowledge=true, JSON acknowledged=false leads to a
            // server call and then an acknowledge. forSubscription=false with acknowledge=true
            // takes neither branch, so the record is only reported.
            if (forSubscription && acknowledge && !acknowledged) {
                ScriptRunner.logMessage("구독상품 acknowledgePurchase 처리")
                val respToken = sendPurchaseToken(record.purchaseToken)
                if (respToken == "1") {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(record.purchaseToken)
                        .build()
                    // The result of the suspend acknowledgePurchase extension is not checked.
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) // 구글 플레이에 acknowledgePurchase 처리
                    }
                }
            }
            else if(forSubscription == false && acknowledge == false) { //false일 경우 아직 소비처리 안된 소모성아이템. 처리해야함
                ScriptRunner.logMessage("소모성상품 소모 처리")
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(record.purchaseToken)
                    .build()
                withContext(Dispatchers.IO) {
                    billingClient.consumePurchase(consumeParams)
                }
            }
            // Same payload shape that sendPurchaseToken builds: platform, token, mid taken from
            // AppState.accessor.lastErrorCode, and a fixed fraud field.
            val obj = JSONObject()
            obj.put("platform", "android")
            obj.put("purchaseToken", record.purchaseToken)
            obj.put("mid", AppState.accessor.lastErrorCode)
            obj.put("fraud", "_UJeH00DFdo")
            if (forSubscription) { //구독여부에 따라 params, recovParams 분리
                recovParams.put(obj)
            } else {
                params.put(obj)
            }
        }
        // Empty arrays are not sent. One-time records go to the add endpoint and subscriptions to
        // the recov endpoint, each as a single batch.
        if(params.length()>0){
            sendRecords(params, "/proc/pm_app_add.kdol", acknowledge, false)
        }
        if(recovParams.length()>0){
            sendRecords(recovParams, "/proc/pm_app_recov.kdol", acknowledge, true)
        }
    }

    /**
     * Runs the SendRecordsRequest handler on the IO dispatcher; when it is null nothing is sent
     * and the call returns normally.
     */
    private suspend fun sendRecords(params: JSONArray, endpoint: String, acknowledge: Boolean,  forSubscription: Boolean) {
        withContext(Dispatchers.IO) {
            SendRecordsRequest?.invoke(endpoint, params, acknowledge, forSubscription)
        }
    }

    /**
     * Handles one purchase reported by onPurchasesUpdated. Purchases in any other state are
     * ignored. Every product id other than real_kdol_premium takes the consumable path.
     * real_kdol_premium is sent to pm_app first and acknowledged only after the reply "1".
     */
    suspend fun handlePurchase(purchase: Purchase) {
        // 결제가 성공적으로 완료된 경우 (PurchaseState.PURCHASED = 1)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // 해당 구매가 이미 확인(Acknowledge)되었으면 바로 return
            if (purchase.isAcknowledged) return

            // 소모성 제품 구분
            if(purchase.products[0] != "real_kdol_premium") {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The consume result is only logged, and the token is sent to the server whatever
                // that result was.
                val consumeResult = withContext(Dispatchers.IO) {
                    billingClient.consumePurchase(consumeParams)
                }
                ScriptRunner.logMessage(consumeResult.toString())

                // 서버에 구매 토큰 전송
                val respToken = sendPurchaseToken(purchase.purchaseToken, true)
                if (respToken == "1") {
                    // Example: premium_30days leads to kdol_return_to_main(1), and cash_30days
                    // leads to kdol_item_done(1). respToken is "1" at this point, so the script
                    // always receives 1.
                    if(purchase.products[0] == "premium_30days" || purchase.products[0] == "premium_365days"){
                        ScriptRunner.evaluateJavascript("kdol_return_to_main($respToken)")
                    }
                    else {
                        ScriptRunner.evaluateJavascript("kdol_item_done($respToken)")
                    }
                }
            }
            else {
                // 서버에 구매 토큰 전송
                val respToken = sendPurchaseToken(purchase.purchaseToken)
                if (respToken == "1") {
                    // The builder is kept here and build() is called inside the IO block.
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) // 구글에 구매 요청 전송.
                    }
                    // The script is notified once the acknowledge call returns, whatever its
                    // result.
                    ScriptRunner.evaluateJavascript("kdol_return_to_main($respToken)")
                }
            }
        }
    }

    /**
     * Builds the client with this object as purchase listener and pending purchases enabled, then
     * connects asynchronously. Product details load only after a setup result of OK, so until then
     * the launch and price methods quietly do nothing.
     */
    fun connectBillingClient(activity: Activity) {
        purchasesUpdatedListener = this
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        val connectCallback = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Runs in this object's main scope; loadProductDetails switches to IO itself.
                    launch { loadProductDetails() }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        }
        billingClient.startConnection(connectCallback)
    }

    fun launchPurchaseFlow(activity: Activity, query: String) {
        // Needs the one-time details loaded and lastErrorCode above zero. Otherwise, or when query
        // matches no productId, no flow starts and the caller gets no signal.
        if (this::productDetailsListConsumable.isInitialized == true && AppState.accessor.lastErrorCode > 0) {
            val productDetails = productDetailsListConsumable.find { productDetails ->
                productDetails.productId == query
            } // productDetails 찾기 위한 부분.
            if (productDetails != null) {
                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
                val productDetailsParamsList = listOf(productDetailsParams)
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(AppState.accessor.lastErrorCode.toString())
                    .setObfuscatedProfileId(AppState.accessor.lastErrorCode.toString())
                    .build()
                // The returned BillingResult is not read; the outcome arrives later through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    /**
     * Queries the fixed product ids in two requests, subscriptions first, then one-time products,
     * and replaces both lists.
     */
    suspend fun loadProductDetails() {
        val queryProductDetailsParamsList = ArrayList<QueryProductDetailsParams.Product>()

        // 구독 상품과 인앱 상품을 종류별로 조회한다.
        withContext(Dispatchers.IO) {
            val subsProductList = ArrayList<QueryProductDetailsParams.Product>()
            val inappProductList = ArrayList<QueryProductDetailsParams.Product>()

            // 조회할 상품 목록 정의
            inappProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("premium_30days")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
            inappProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("premium_365days")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
            inappProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("cash_30days")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
            inappProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("cash_365days")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
            subsProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("premium_test")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
            subsProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("real_kdol_premium")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

            val subsResult = billingClient.queryProductDetails(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(subsProductList)
                    .build()
            )
            // orEmpty turns a null list into an empty one, so after one call both lateinit lists
            // are initialized even when Play returns nothing.
            productDetailsList = subsResult.productDetailsList.orEmpty()

            val inappResult = billingClient.queryProductDetails(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(inappProductList)
                    .build()
            )
            productDetailsListConsumable = inappResult.productDetailsList.orEmpty()
        }
    }

    /**
     * Returns at once when lastErrorCode is zero or below. Otherwise it restores one-time history,
     * then subscription history. Each set of records is processed only on an OK response with a
     * non-null list, and a failed first query does not stop the second. acknowledge is passed
     * through unchanged.
     */
    suspend fun queryPurchaseHistory(acknowledge: Boolean) {
        if (AppState.accessor.lastErrorCode <= 0) {
            return
        }
        var purchaseHistoryResult = billingClient.queryPurchaseHistory(
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )
        val billingResult = purchaseHistoryResult.billingResult
        val historyRecord = purchaseHistoryResult.purchaseHistoryRecordList
        ScriptRunner.logMessage("리스토어 소모성: $historyRecord")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (historyRecord != null) {
                processPurchaseRecords(historyRecord, acknowledge, false)
            }
        }
        purchaseHistoryResult = billingClient.queryPurchaseHistory(
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        )
        val billingResult2 = purchaseHistoryResult.billingResult
        val historyRecord2 = purchaseHistoryResult.purchaseHistoryRecordList
        ScriptRunner.logMessage("리스토어 구독: $historyRecord2")
        if (billingResult2.responseCode == BillingClient.BillingResponseCode.OK) {
            if (historyRecord2 != null) {
                processPurchaseRecords(historyRecord2, acknowledge, true)
            }
        }
    }

    /**
     * Sends every loaded price as one JSON array to kdol_recv_app_premium_price, and sends nothing
     * while either list is uninitialized. A subscription price comes from the first pricing phase
     * of its first offer.
     */
    fun sendProductPrices() {
        if (this::productDetailsList.isInitialized == true && this::productDetailsListConsumable.isInitialized == true) {
            val pricelist = JSONArray()
            for(i in productDetailsList){
                val obj = JSONObject()
                obj.put("id", i.productId)
                obj.put("price", i.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                        0
                    )?.formattedPrice!!)
                pricelist.put(obj)
            }
            for(i in productDetailsListConsumable){
                val obj = JSONObject()
                obj.put("id", i.productId)
                // When oneTimePurchaseOfferDetails is null, put with a null value removes the key,
                // so that entry carries only its id.
                obj.put("price", i.oneTimePurchaseOfferDetails?.formattedPrice)
                pricelist.put(obj)
            }
            // The array text is placed inside single quotes in the script call.
            ScriptRunner.evaluateJavascript("kdol_recv_app_premium_price('$pricelist')")
        }
    }

    /**
     * Same gate as launchPurchaseFlow, applied to the subscription list. It always uses the offer
     * token of the first subscription offer.
     */
    fun launchSubscriptionFlow(activity: Activity, query: String) {
        if (this::productDetailsList.isInitialized == true && AppState.accessor.lastErrorCode > 0) {
            val productDetails = productDetailsList.find { productDetails ->
                productDetails.productId == query
            }
            if (productDetails != null){
                val offerToken = productDetails.subscriptionOfferDetails!![0].offerToken
                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
                val productDetailsParamsList = listOf(productDetailsParams)
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(AppState.accessor.lastErrorCode.toString())
                    .setObfuscatedProfileId(AppState.accessor.lastErrorCode.toString())
                    .build()
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    /**
     * Posts one token to the server and returns the reply string; callers treat only "1" as
     * success. It returns "0" without a request when lastErrorCode is zero or below.
     * SendPurchaseRequest writes the reply into the Ref; if the handler is null or never sets it,
     * the result stays "". forConsume selects pm_app_add for consumables or pm_app for the
     * acknowledge path.
     */
    suspend fun sendPurchaseToken(token: String, forConsume: Boolean = false): String {
        if (AppState.accessor.lastErrorCode <= 0) {
            return "0"
        }
        val respToken = Ref.ObjectRef<String>()
        respToken.element = ""
        val params = JSONArray()
        val obj = JSONObject()
        obj.put("platform", "android")
        obj.put("purchaseToken", token)
        obj.put("mid", AppState.accessor.lastErrorCode)
        obj.put("fraud", "_UJeH00DFdo")
        params.put(obj)
        val endpoint = if (forConsume) "/proc/pm_app_add.kdol" else "/proc/pm_app.kdol"
        withContext(Dispatchers.IO) {
            SendPurchaseRequest?.invoke(endpoint, params, respToken)
        }
        return respToken.element
    }

    /**
     * Called by Play with the outcome of a flow. On OK each purchase gets its own coroutine, so
     * several purchases can interleave at their suspension points on the main thread. Other codes,
     * USER_CANCELED included, do nothing.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                launch { handlePurchase(purchase) }
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        }
    }
}
