/*
 * Wraps Google Play Billing for two products, a one-time hide-ad purchase and a premium
 * subscription, whose ids come from AppSettings. Callers build a BillingClient with buildClient
 * and connect it with startConnection; the price, buy and restore functions then take that client
 * and answer through callbacks. Purchased but unacknowledged purchases reach the caller from the
 * client's update listener or from checkPendingPurchases, and acknowledge confirms one by its
 * token.
 */
package dev.torderix.memo.models

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

object PurchaseManager {
    /**
     * The listener forwards a purchase only when the update result is OK and the purchase is
     * PURCHASED and not yet acknowledged. Pending purchases and failed updates produce no
     * callback.
     */
    fun buildClient(
        context: Context,
        onPurchaseUpdated: (Purchase) -> Unit
    ): BillingClient {
        return BillingClient
            .newBuilder(context)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases?.forEach {
                        if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged) onPurchaseUpdated(it)
                    }
                }
            }
            .build()
    }

    /**
     * onBillingSetupFinished runs whatever the setup result is, so the callback fires on a failed
     * setup too. A disconnect invokes nothing.
     */
    fun startConnection(
        client: BillingClient,
        onBillingSetupFinished: () -> Unit
    ) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                onBillingSetupFinished()
            }
        })
    }

    fun fetchHideAdFormattedPrice(
        client: BillingClient,
        callback: (String?) -> Unit
    ) {
        fetchFormattedPrice(client, AppSettings.hideAdProductId, BillingClient.ProductType.INAPP, callback)
    }

    fun fetchPremiumFormattedPrice(
        client: BillingClient,
        callback: (String?) -> Unit
    ) {
        fetchFormattedPrice(client, AppSettings.premiumProductId, BillingClient.ProductType.SUBS, callback)
    }

    /**
     * A one-time product reports its one-time offer price. Any other type takes the first pricing
     * phase of the first subscription offer, which can be a trial or introductory phase.
     */
    private fun fetchFormattedPrice(
        client: BillingClient,
        productId: String, productType: String,
        callback: (String?) -> Unit
    ) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        // If no product details come back, the callback is never invoked, so a caller waiting on
        // it gets no answer.
        client.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsResult ->
            val productDetails = productDetailsResult.productDetailsList.firstOrNull()
                ?: return@queryProductDetailsAsync
            val price = when (productType) {
                BillingClient.ProductType.INAPP -> productDetails.oneTimePurchaseOfferDetails
                    ?.formattedPrice
                else -> productDetails.subscriptionOfferDetails
                    ?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            }
            callback(price)
        }
    }

    fun buyHideAd(client: BillingClient, activity: Activity) {
        buy(client, activity, AppSettings.hideAdProductId, BillingClient.ProductType.INAPP)
    }

    fun buyPremium(client: BillingClient, activity: Activity) {
        buy(client, activity, AppSettings.premiumProductId, BillingClient.ProductType.SUBS)
    }

    /**
     * The product is looked up first because launchBillingFlow needs ProductDetails, not a product
     * id. If the product is not found, nothing is launched. Subscriptions also need an offer
     * token, and the first offer's token is used.
     */
    private fun buy(
        client: BillingClient,
        activity: Activity,
        productId: String, productType: String
    ) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        client.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsResult ->
            val productDetails = productDetailsResult.productDetailsList.firstOrNull()
            productDetails?.run {
                val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                if (productType == BillingClient.ProductType.SUBS) {
                    builder.setOfferToken(subscriptionOfferDetails?.firstOrNull()?.offerToken ?: "")
                }
                client.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(builder.build())).build()
                )
            }
        }
    }

    /**
     * Reports true when any in-app purchase is PURCHASED and includes the hide-ad product, whether
     * or not it is acknowledged. The answer is posted to the main looper, so the callback runs on
     * the main thread.
     */
    fun restoreHideAd(client: BillingClient, callback: (Boolean) -> Unit) {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        client.queryPurchasesAsync(queryPurchaseParams) { _, list ->
            Handler(Looper.getMainLooper()).post {
                val hideAd = list.any {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        it.products.contains(AppSettings.hideAdProductId)
                }
                callback(hideAd)
            }
        }
    }

    /**
     * Takes the first PURCHASED subscription that contains the premium product and estimates its
     * expiry from the purchase time. Null means no such subscription was found.
     */
    fun restorePremium(client: BillingClient, callback: (ZonedDateTime?) -> Unit) {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        client.queryPurchasesAsync(queryPurchaseParams) { _, list ->
            Handler(Looper.getMainLooper()).post {
                val premium = list.firstOrNull {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                        it.products.contains(AppSettings.premiumProductId)
                }
                if (premium != null) {
                    // Advance monthly from the purchase time until the next renewal date
                    var now = ZonedDateTime.ofInstant(
                        Instant.ofEpochSecond(premium.purchaseTime / 1000),
                        ZoneId.systemDefault()
                    )
                    // purchaseTime is in milliseconds and is cut to whole seconds. Example: bought
                    // Jan 31, checked Mar 5, steps Jan 31 → Feb 28 (plusMonths clamps the day) →
                    // Mar 28, which is not before now, so the loop stops. The clamped day carries
                    // forward instead of returning to the 31st.
                    while (now < ZonedDateTime.now()) now = now.plusMonths(1)
                    // Adds two days past the computed renewal, giving Mar 30 in that example.
                    val expireAt = now.plusDays(2)
                    callback(expireAt)
                } else {
                    callback(null)
                }
            }
        }
    }

    /**
     * Sends two independent queries, one per product type, so onPurchaseFound can be called from
     * either query in any order. Like the update listener, it passes on only PURCHASED,
     * unacknowledged purchases from OK results.
     */
    fun checkPendingPurchases(client: BillingClient, onPurchaseFound: (Purchase) -> Unit) {
        listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS).forEach {
            val queryPurchaseParams = QueryPurchasesParams.newBuilder()
                .setProductType(it)
                .build()
            client.queryPurchasesAsync(queryPurchaseParams) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    list.forEach { purchase ->
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                            onPurchaseFound(purchase)
                        }
                    }
                }
            }
        }
    }

    /**
     * onAcknowledged runs only on an OK result. Any other response gives no callback, and the
     * purchase stays unacknowledged, so checkPendingPurchases reports it again.
     */
    fun acknowledge(client: BillingClient, purchase: Purchase, onAcknowledged: () -> Unit) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.acknowledgePurchase(acknowledgePurchaseParams) {
            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                onAcknowledged()
            }
        }
    }
}
