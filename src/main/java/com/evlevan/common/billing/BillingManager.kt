/*
 * Wraps the Play Billing client so that setup, purchase queries, signature checks, acknowledgment,
 * consumption and purchase flows go through one object and report back through a
 * BillingUpdatesListener. After construction, startSetup (or refreshSetupIfNeeded) must run before
 * anything else, because that is what connects the client and triggers the first purchase query.
 * Every purchase result, whether from a query or from a billing flow, goes through purchaseUpdate:
 * verified purchases are recorded as PurchaseDetail entries in a lock-guarded list, new ones are
 * acknowledged, and a snapshot of the list is posted to the listener on the main thread. Most
 * client calls are wrapped by executeServiceRequest, which runs them at once when connected or
 * after one reconnect attempt. Subscription purchase times, plus periods registered per product,
 * feed analytics user properties.
 */
package com.evlevan.common.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.evlevan.common.controllers.MobileServices
import com.evlevan.mobileservices.R

import java.io.IOException

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wrapper class for BillingLibrary.
 */
class BillingManager
/**
 * Create and initialize BillingManager which talks to BillingLibrary.
 *
 * @param context Context of activity / service using the library.
 * @param updatesListener Listener which will receive [BillingUpdatesListener.onBillingClientSetupFinished],
 * [BillingUpdatesListener.onPurchasesUpdated] and [BillingUpdatesListener.onConsumeFinished]  events.
 */
(
    context: Context,
    private val mBillingUpdatesListener: BillingUpdatesListener,
    val strk : String,
    shouldConvertInapp: Boolean
) {

    // Only the application context is kept, so the context passed in is not retained after
    // construction. It is used for the billing client, the Play services check and analytics
    // calls.
    val context: Context = context.applicationContext
    // Guards every read and write of mPurchases. Readers take an ArrayList copy while holding the
    // lock and then iterate the copy outside it.
    private val purchasesLock = Any()
    // Verified purchases added by handlePurchase. onQueryPurchasesFinished clears the list before
    // refilling it, and an entry is removed when acknowledging its purchase fails.
    private val mPurchases: MutableList<PurchaseDetail> = ArrayList()
    // Product details cached by product id. Only the query callback in launchPurchaseFlow writes
    // to it; launchSubscriptionFlow only reads it.
    private val skuDetailsMap: MutableMap<String, ProductDetails> = HashMap()
    // Created on the first consumeAsync call. Tokens are added and never removed, so within one
    // manager each token is sent for consumption at most once.
    private var mTokensToBeConsumed: MutableSet<String>? = null
    // Starts UNITIALIZED. startSetup sets it when Play services are missing, and
    // startServiceConnection sets it from each setup result; resolveBillingSetupFailure reads it.
    var billingSetupResponseCode: Int = BillingSetupResponseCode.UNITIALIZED
        private set

    // Highest timestamp written to the analytics property so far. It only ever increases, and
    // starting at 0 means the first positive value is always written.
    private var lastSubscriptionExpiryTimeMs: Long = 0
    // Subscription period per product id, filled by setPeriodTimeInMsForSubsProductId. Products
    // with no entry are skipped when expiry times are computed.
    private val subscriptionPeriodTimeByProductId: MutableMap<String, Long> = HashMap()
    // Results from billing flows are sent through purchaseUpdate, the same path that query results
    // take.
    private val purchasesUpdatedListener: PurchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            purchaseUpdate(billingResult, list)
        }

    open interface ServiceConnectedListener {
        fun onServiceConnected(@BillingResponseCode resultCode: Int)
    }

    // Created in init and set to null by destroy. onQueryPurchasesFinished treats null as
    // "disposed" and stops.
    internal var mBillingClient: BillingClient?
    internal var mIsServiceConnected = false


    // Only builds the client, with pending purchases enabled and the update listener attached; no
    // connection is started here.
    init {
        Log.d(TAG, "Creating Billing client.")
        mBillingClient = BillingClient.newBuilder(this.context)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()

        Log.d(TAG, "Starting setup.")
    }

    // mIsServiceConnected stays false until a setup returns OK and goes false again after a
    // disconnect, so in either case this reconnects and re-runs the whole setup.
    fun refreshSetupIfNeeded() {
        if (!mIsServiceConnected) {
            startSetup()
        }
    }


    // With Play services unavailable, setup is reported as failed without touching the billing
    // client; otherwise a connection is started, and its callback reports the result and queries
    // purchases.
    fun startSetup() {
        if(GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            // Posting to the main looper means the listener is always notified asynchronously on
            // the main thread, even though the failure was found synchronously here.
            Handler(Looper.getMainLooper()).post {
                billingSetupResponseCode = BillingResponseCode.BILLING_UNAVAILABLE
                mBillingUpdatesListener.onBillingClientSetupFinished()
            }
        } else {
            /* Important: This way we are *guaranteed* that queryPurchases() will have valid
             * billingSetupResponseCode field.
             */
            startServiceConnection({
                // Because shouldRunWhenNoSuccess is true, this runs even when setup failed, so the
                // listener must check billingSetupResponseCode, and queryPurchases still runs and
                // reaches onQueryPurchasesFinished, which stops on a bad code.
                mBillingUpdatesListener.onBillingClientSetupFinished()
                Log.d(TAG, "Setup successful. Querying inventory.")
                queryPurchases()
            }, true)
        }
    }

    //call this fun to acknoledge a purchase.
    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: Set<Purchase>) {
        // Only unacknowledged purchases are sent. Each one gets its own asynchronous callback, and
        // successful acknowledgments change nothing locally.
        for (purchase in nonConsumables) {
            if (!purchase.isAcknowledged) {
                // acknowledge everything, failure should lead to a refund.
                val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(params
                ) { billingResult ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        // On failure, the first recorded entry whose sku equals the purchase's
                        // first sku is found in a snapshot and then removed under the lock. For
                        // example, with entries for "a" and "b", a failed ack for "b" leaves only
                        // "a", and the listener no longer sees it at the next notification.
                        var removed: PurchaseDetail? = null
                        val copy = synchronized(purchasesLock) {
                            ArrayList(mPurchases)
                        }
                        for (existing in copy) {
                            if (TextUtils.equals(existing.sku, purchase.skus[0])) {
                                removed = existing
                                break
                            }
                        }
                        synchronized(purchasesLock){
                            if (removed != null) {
                                mPurchases.remove(removed)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Start a purchase flow
     */
    fun initiatePurchaseFlow(activity: Activity?, productDetails: ProductDetails) {
        // Passing oldSku as null means no subscription-update parameters are attached, so this is
        // a plain purchase.
        initiatePurchaseFlow(activity, productDetails, null)
    }

    /**
     * Start a purchase or subscription replace flow
     */
    fun initiatePurchaseFlow(
        activity: Activity?,
        productDetails: ProductDetails,
        oldSku: String?
    ) {
        // Building the flow is wrapped in a Runnable so that executeServiceRequest can defer it
        // until after a reconnect.
        val runnable = Runnable {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)

            if (oldSku != null) {

                // The purchase token of the first recorded purchase whose sku equals oldSku is
                // taken. If no recorded purchase matches, no update parameters are set and the
                // flow becomes an ordinary purchase.
                var oldToken: String? = null
                val copy = synchronized(purchasesLock) {
                    ArrayList(mPurchases)
                }
                for (record in copy) {
                    val productId = record.sku
                    val token = record.purchaseToken
                    if (TextUtils.equals(productId, oldSku)) {
                        oldToken = token
                        break
                    }
                }
                val updateParamsBuilder =
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                if (oldToken != null) {
                    updateParamsBuilder.setOldPurchaseToken(oldToken)
                    params.setSubscriptionUpdateParams(updateParamsBuilder.build())
                }
            }
            // activity must be non-null by the time the Runnable runs.
            mBillingClient!!.launchBillingFlow(activity!!, params.build())
        }
        executeServiceRequest(runnable)
    }


    /**
     * Clear the resources
     */
    fun destroy() {
        Log.d(TAG, "Destroying the manager.")

        // endConnection and the reset to null happen only when the client reports ready; otherwise
        // the client reference is left in place.
        val billingClient = mBillingClient
        if (billingClient != null) {
            if (billingClient.isReady) {
                billingClient.endConnection()
                mBillingClient = null
            }
        }
    }

    // Uses the older SkuDetails query. itemType, skuList and listener must all be non-null when
    // the deferred Runnable runs.
    fun querySkuDetailsAsync(
        itemType: String?,
        skuList: List<String>?, listener: SkuDetailsResponseListener?
    ) {
        val runnable = Runnable {
            val paramsBuilder = SkuDetailsParams.newBuilder()
            paramsBuilder.setSkusList(skuList!!).setType(itemType!!)

            mBillingClient!!.querySkuDetailsAsync(paramsBuilder.build(), listener!!)
        }
        executeServiceRequest(runnable)
    }


    fun launchSubscriptionFlow(
        activity: Activity,
        productId: String,
        basePlan: String,
        offerId: String?
    ) {
        // An AppCompatActivity supplies its lifecycleScope, so the coroutine is cancelled with the
        // activity. Any other activity gets a new scope that is not tied to a lifecycle.
        val coroutineScope =
            if (activity is AppCompatActivity) activity.lifecycleScope else CoroutineScope(
                Job()
            )
        coroutineScope.launch {
            // A cached ProductDetails skips the network query. On a cache miss, the suspend
            // queryProductDetails runs on Dispatchers.Default, and the result is not put into
            // skuDetailsMap.
            var productDetails = skuDetailsMap[productId]
            val details: SubscriptionOfferDetails?
            if (productDetails == null) {
                val detailsResult = withContext(Dispatchers.Default) {
                    val queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                listOf(
                                    Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                                )
                            )
                            .build()

                    mBillingClient?.queryProductDetails(
                        queryProductDetailsParams
                    )
                }
                productDetails = detailsResult?.productDetailsList?.firstOrNull()
                val billingResult = detailsResult?.billingResult
                // This also covers a null client: the result is then null, so the response code
                // compares as not OK and the user sees the toast.
                if (billingResult?.responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            activity,
                            R.string.issue_verification_transaction, Toast.LENGTH_LONG
                        ).show()
                    }
                    return@launch
                }

            }
            // The offer is chosen by exact match on both offerId and basePlanId, so passing a null
            // offerId selects an entry whose offerId is null under the given base plan.
            details = productDetails.subscriptionOfferDetails?.firstOrNull {
                     it.offerId == offerId && it.basePlanId == basePlan
            }

            // A subscription flow needs an offer token. When no offer matched, the user gets the
            // same toast as for a failed query.
            val token = details?.offerToken
            if (token != null) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(token)
                        .build()
                )

                val params =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)

                val flowParams = params.build()
                mBillingClient?.launchBillingFlow(activity, flowParams)
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        activity,
                        R.string.issue_verification_transaction, Toast.LENGTH_LONG
                    ).show()
                }
            }

        }
    }

    // A cached product starts the flow at once. Otherwise the product is queried asynchronously,
    // the first returned detail is cached, and the flow starts only if the activity has not been
    // destroyed in the meantime.
    fun launchPurchaseFlow(activity: Activity, skuId: String, skuType: SkuType) {
        val skuDetails = skuDetailsMap[skuId]
        val type = if (skuType == SkuType.Subscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
        if (skuDetails == null) {
            val paramsBuilder =
                QueryProductDetailsParams.newBuilder()
            paramsBuilder
                .setProductList(
                    listOf(
                        Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(type)
                            .build()
                    )
                )
            mBillingClient!!.queryProductDetailsAsync(paramsBuilder.build()
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    // A non-OK response is only logged. If the returned list is still non-empty,
                    // the code continues and uses it.
                    Log.w(
                        TAG,
                        "Issue when querying sku :$skuId responseCode ${billingResult.responseCode}"
                    )
                // An empty result ends the request without any feedback to the user.
                if (skuDetailsList.size == 0) return@queryProductDetailsAsync
                val sku = skuDetailsList[0]
                if (sku != null) {
                    skuDetailsMap[skuId] = sku
                    if (!activity.isDestroyed)
                        initiatePurchaseFlow(activity, sku)
                }
            }
        } else initiatePurchaseFlow(activity, skuDetails)
    }

    // Maps the manager's two-value SkuType onto the library's product type strings.
    @BillingClient.ProductType
    private fun convertSkuTypeToProductType(skuType: SkuType): String {
        return when (skuType) {
            SkuType.Inapp -> BillingClient.ProductType.INAPP
            SkuType.Subscription -> BillingClient.ProductType.SUBS
        }
    }
    // Runs two steps in order on Dispatchers.Default: owned purchases of the given type, then
    // product details for skuList. Results are delivered on the main thread as a BillingObjects.
    fun queryBillingObjectsAsync(
        skuType: SkuType, skuList: List<String?>?,
        listener: QueryBillingDetailsListener
    ) {
        CoroutineScope(Job() + Dispatchers.Default).launch {
            var purchaseDetails: List<PurchaseDetail>? = null
            mBillingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(convertSkuTypeToProductType(skuType))
                    .build()
            )?.also {
                // Each purchase is keyed by its first product id; a purchase with no products is
                // dropped. A null client leaves purchaseDetails null, which becomes an empty list
                // later.
                purchaseDetails = it.purchasesList.mapNotNull { purchase ->
                    purchase.products.firstOrNull()?.let { sku ->
                        PurchaseDetail(
                            sku,
                            purchase.purchaseTime,
                            purchase.purchaseState,
                            purchase.purchaseToken,
                            purchase.isAcknowledged,
                            purchase.originalJson,
                            purchase.signature
                        )
                    }
                }

            }
            val skuDetailsResult = mBillingClient?.queryProductDetails(
                QueryProductDetailsParams.newBuilder().setProductList(
                    skuList?.mapNotNull {
                        // Null ids are dropped, and a null skuList produces an empty product list.
                        it?.let { productId ->
                            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(convertSkuTypeToProductType(skuType)).build()
                        }
                    }?: emptyList()
                ).build()
            )
            // On success, SUBS products become SubscriptionDetails and all others become
            // InappDetails. A product missing its subscription offers or one-time offer is dropped
            // from the list rather than failing the whole result.
            if(skuDetailsResult != null && skuDetailsResult.billingResult.responseCode == BillingResponseCode.OK) {
                val productDetails =
                    skuDetailsResult.productDetailsList?.mapNotNull {
                        if (it.productType == BillingClient.ProductType.SUBS)
                            SubscriptionDetails(
                                it.productId,
                                it.title,
                                it.description,
                                it.subscriptionOfferDetails?.map { subsOffer ->
                                    SubscriptionOffer(
                                        subsOffer.basePlanId,
                                        subsOffer.offerId,
                                        subsOffer.pricingPhases.pricingPhaseList.map { phase ->
                                            SubscriptionPricingPhase(
                                                pricingDetails = PriceDetails(
                                                    phase.formattedPrice,
                                                    phase.priceAmountMicros,
                                                    phase.priceCurrencyCode
                                                ),
                                                billingPeriod = phase.billingPeriod,
                                                cycleCount = phase.billingCycleCount,
                                                recurrenceMode = phase.recurrenceMode
                                            )
                                        }
                                    )
                                } ?: return@mapNotNull null,
                            )
                        else
                            InappDetails(
                                it.productId, it.title, it.description,
                                it.oneTimePurchaseOfferDetails?.let { offerDetails ->
                                    PriceDetails(
                                        offerDetails.formattedPrice,
                                        offerDetails.priceAmountMicros,
                                        offerDetails.priceCurrencyCode
                                    )
                                }
                                    ?: return@mapNotNull null
                            )
                    }

                // We will now always have a list here and we don't need to reinit ourselves.
                withContext(Dispatchers.Main) {
                    listener.onBillingDetailsResponse(
                        BillingResponseCode.OK,
                        BillingObjects(productDetails ?: emptyList(), purchaseDetails ?: emptyList())
                    )
                }
            } else {
                // Even on failure, any purchases already fetched are delivered, paired with an
                // empty product list.
                withContext(Dispatchers.Main) {
                    listener.onBillingDetailsResponse(
                        BillingResponseCode.ERROR,
                        BillingObjects(emptyList(), purchaseDetails ?: emptyList())
                    )
                }
            }
        }
    }

    // Both arguments must be non-null when the deferred Runnable runs.
    fun queryHistoryPurchasesAsync(
        skuType: String?,
        purchaseHistoryResponseListener: PurchaseHistoryResponseListener?
    ) {
        val runnable = Runnable {
            mBillingClient!!.queryPurchaseHistoryAsync(skuType!!, purchaseHistoryResponseListener!!)
        }
        executeServiceRequest(runnable)
    }

    // Takes the newest purchaseTime across the subscription history. For example, with records at
    // 1000 and 5000 and a stored value of 3000, the property is set to "5000". A null record list
    // does nothing.
    fun logLastSubscriptionDate() {
        queryHistoryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchaseHistoryRecordList ->
            purchaseHistoryRecordList ?: return@queryHistoryPurchasesAsync
            var latest: Long = 0

            for (record in purchaseHistoryRecordList) {
                latest = max(latest, record.purchaseTime)
            }
            if (latest > lastSubscriptionExpiryTimeMs) {
                lastSubscriptionExpiryTimeMs = latest
                MobileServices.Analytics.setUserProperty(
                    context,
                    "last_subscription_expiration_date",
                    lastSubscriptionExpiryTimeMs.toString()
                )
            }
        }
    }

    /**
     * Request a purchase consumed
     * @param purchaseToken Token of the Purchase which will be consumed
     */
    fun consumeAsync(purchaseToken: String) {
        // The set is created on first use. A token that was already scheduled returns early, so
        // neither the request nor the listener callback runs again.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = HashSet()
        } else if (mTokensToBeConsumed!!.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...")
            return
        }
        mTokensToBeConsumed!!.add(purchaseToken)

        // Generating Consume Response listener
        val onConsumeListener = ConsumeResponseListener { billingResult, purchaseToken ->
            val responseCode = billingResult.responseCode
            // Forwards the token that the callback received, which shadows the outer purchaseToken
            // parameter.
            mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode)
        }

        // Creating a runnable from the request to use it inside our connection retry policy below

        val consumeRequest = Runnable {
            // The consume call is deferred through executeServiceRequest, so it waits for a
            // reconnect when the service is down.
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            // Consume the purchase async
            mBillingClient!!.consumeAsync(params, onConsumeListener)
        }

        executeServiceRequest(consumeRequest)
    }

    /**
     * Check if a purchase result is valid and consumable or not
     * @param purchase The Purchase made
     * @return true if the purchase result is valid and is consumable
     */
    private fun handlePurchase(purchase: Purchase): Boolean {
        // Pending or other non-purchased states are rejected first. A true result means the
        // purchase was verified and recorded, and purchaseUpdate then queues it for
        // acknowledgment.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return false
        }
        // Verify signature
        val signedData = purchase.originalJson
        val signature = purchase.signature
        // The purchase's original JSON and signature are checked against strk through
        // verifyValidSignature. A failure skips the purchase without recording it.
        if (!verifyValidSignature(signedData, signature)) {
            Log.i(TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
            return false
        }

        Log.d(TAG, "Got a verified purchase: $purchase")

        // Only the first product id of the purchase is stored in the PurchaseDetail.
        val sku:String = purchase.skus[0]

        val purchasedetails =  PurchaseDetail(sku,
            purchase.purchaseTime,
            purchase.purchaseState,
            purchase.purchaseToken,
            purchase.isAcknowledged,
            purchase.originalJson,
            purchase.signature )

        synchronized(purchasesLock) {
            mPurchases.add(purchasedetails)
        }
        return true
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    internal fun onQueryPurchasesFinished(result: PurchasesResult) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // A null client means destroy already ran. In both cases mPurchases and the listener
            // are left untouched.
            Log.w(TAG, "Billing client was null or result code (${result.billingResult.responseCode}) was bad - quitting")
            return
        }

        Log.d(TAG, "Query inventory was successful.")

        // Update the UI and purchases inventory with new list of purchases
        synchronized(purchasesLock) {
            // Clearing before purchaseUpdate makes a full query replace the recorded list instead
            // of appending to it.
            mPurchases.clear()
        }
        purchaseUpdate(result.billingResult, result.purchasesList)
    }

    /**
     * Checks if subscriptions are supported for current client
     *
     * Note: This method does not automatically retry for `RESULT_SERVICE_DISCONNECTED`.
     *
     */
    fun areSubscriptionsSupported(): Boolean {
        // A synchronous check with no reconnect, and it needs a non-null client.
        val billingResult = mBillingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: $responseCode")
        }
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */

    fun queryPurchases() {
        // The two queries run one after the other on Dispatchers.Default, and their results are
        // then handled on the main thread.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            val subsResult = mBillingClient?.queryPurchasesAsync( QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build())
            val inappResult = mBillingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(
                    BillingClient.ProductType.INAPP
                ).build()
            )
            // Purchases from both types are joined, but only the INAPP billing result is kept. For
            // example, a failed SUBS query alongside an OK INAPP query is treated as OK with no
            // subscriptions.
            val result2 = PurchasesResult(inappResult?.billingResult ?: BillingResult(), (subsResult?.purchasesList ?: emptyList()) + (inappResult?.purchasesList ?: emptyList()))
            withContext(Dispatchers.Main) {
                // Subscription analytics use only the SUBS list, and this happens before the
                // purchase list is rebuilt.
                checkAndLogSubscriptionExpiryDateIfNeeded(subsResult?.purchasesList ?: emptyList())
                onQueryPurchasesFinished(
                    result2
                )
            }
        }
    }

    // Connects the client. On success, the connected flag is set and the callback always runs; on
    // any other result, the callback runs only if shouldRunWhenNoSuccess is true.
    fun startServiceConnection(
        executeStartServiceListener: Runnable?,
        shouldRunWhenNoSuccess: Boolean
    ) {
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                Log.d(TAG, "Setup finished. Response code: $responseCode")
                var shouldRun = shouldRunWhenNoSuccess
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    shouldRun = true
                }
                // BILLING_UNAVAILABLE is stored as USER_NOT_LOGGED, which is what lets
                // resolveBillingSetupFailure show the no-account message.
                billingSetupResponseCode = if(responseCode == BillingClient.BillingResponseCode.OK)
                    BillingSetupResponseCode.OK
                else if(responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    BillingSetupResponseCode.SERVICE_UNAVAILABLE
                else if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    BillingSetupResponseCode.USER_NOT_LOGGED
                else
                    BillingSetupResponseCode.ERROR
                if(executeStartServiceListener != null && shouldRun)
                    executeStartServiceListener.run()

            }

            // Clearing the flag makes the next executeServiceRequest or refreshSetupIfNeeded
            // reconnect.
            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
            }
        })
    }

    // When disconnected, the request is passed with shouldRunWhenNoSuccess false, so it runs only
    // if that single reconnect succeeds; otherwise it is silently dropped.
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            // (feel free to introduce your retry policy here).
            startServiceConnection(runnable, false)
        }
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (strk.contains("CONSTRUCT_YOUR")) {
            // A strk containing the text CONSTRUCT_YOUR throws instead of returning false, so the
            // exception reaches handlePurchase's caller.
            throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
        }

        return try {
            // Only an IOException is turned into false; any other exception propagates.
            Security.verifyPurchase(strk, signedData, signature)
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

    // Chooses the message from the stored setup code: USER_NOT_LOGGED shows the account message,
    // and every other value shows the generic billing message.
    fun resolveBillingSetupFailure(activity: Activity?) {
        if(billingSetupResponseCode == BillingSetupResponseCode.USER_NOT_LOGGED)
            Toast.makeText(activity, R.string.issue_no_play_store_account, Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(activity, R.string.issue_start_billing, Toast.LENGTH_SHORT).show()
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    interface BillingUpdatesListener {
        /**
         * Called once per setup attempt, whether or not it succeeded.
         */
        fun onBillingClientSetupFinished()

        /**
         * Receives a copy of the recorded purchases, posted to the main thread, along with the raw
         * library response code.
         */
        fun onPurchasesUpdated(
            @BillingResponseCode responseCode: Int,
            purchases: List<PurchaseDetail>
            )

        /**
         * Called with the library's response code for each consumption request that reached the
         * client.
         */
        fun onConsumeFinished(
            token: String,
            @BillingResponseCode result: Int
        )
    }

    fun parsePurchasesFromIntent(intentData: Intent?) {
    }

    // Shared by query results and billing-flow results. The listener is notified for every
    // response code, including user cancellation, always with the current recorded list.
    private fun purchaseUpdate(
        result: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Collects purchases that passed handlePurchase in this batch, so that only these are sent
        // for acknowledgment.
        val nonConsumables = HashSet<Purchase>() // Store the list of New non-consumable purchases in the batch.
        val responseCode = result.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach {purchase ->
                    if(handlePurchase(purchase)) nonConsumables.add(purchase)
                }
                // It's on our onus to acknowledge the *NEW* non-consumables only.
                acknowledgeNonConsumablePurchasesAsync(nonConsumables)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(
                TAG,
                "onPurchasesUpdated() - user cancelled the purchase flow - skipping"
            )
            else -> Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: $responseCode")
        }

        // The snapshot is taken right after the new purchases are added. An acknowledgment failure
        // that removes an entry later shows up only in the next notification.
        val copy = synchronized(purchasesLock) {
            ArrayList(mPurchases)
        }

        val runNotify = Runnable {
            mBillingUpdatesListener.onPurchasesUpdated(
                responseCode,
                copy
            )
        }

        // We notify the listener on the UI thread and not in the individual callbacks.
        Handler(Looper.getMainLooper()).post(runNotify)
    }

    // The list must be non-null. For each product with a registered period, the expiry is
    // purchaseTime plus that period. For example, 1,000,000 plus 2,592,000,000 gives
    // 2,593,000,000, which is logged if it is above the stored maximum.
    internal fun checkAndLogSubscriptionExpiryDateIfNeeded(subscriptions: List<Purchase>?) {
        for (subscription in subscriptions!!) {
            subscription.products.forEach { productId ->
                // Try to determine subscription expiration date
                subscriptionPeriodTimeByProductId[productId]?.let { periodTimeInMs ->
                    val expiryTimeInMs = subscription.purchaseTime + periodTimeInMs

                    if (expiryTimeInMs > lastSubscriptionExpiryTimeMs) {
                        // Found longer subscription - update the analytics
                        lastSubscriptionExpiryTimeMs = expiryTimeInMs
                        MobileServices.Analytics.setUserProperty(
                            context,
                            "last_subscription_expiration_date",
                            lastSubscriptionExpiryTimeMs.toString()
                        )
                    }
                }
            }
        }

        // subscriber_state depends only on whether any subscription purchase was returned, not on
        // the computed expiry times.
        if (subscriptions.size > 0) {
            MobileServices.Analytics.setUserProperty(
                context,
                "subscriber_state",
                "subscribed"
            )
        } else {
            MobileServices.Analytics.setUserProperty(
                context,
                "subscriber_state",
                "non_subscribed"
            )
        }
    }

    // Periods must be registered before queryPurchases runs for those products' expiry times to be
    // logged.
    fun setPeriodTimeInMsForSubsProductId(productId: String, periodTimeMs:Long) {
        subscriptionPeriodTimeByProductId[productId] = periodTimeMs
    }

    // Holds only the log tag that every log call in this class uses.
    companion object {

        // Log tag constant.
        private const val TAG = "BillingManager"

    }
}
