// Stand-in for Google Play Billing 3.x and its billing-ktx functions, which are not served here.
// Written from the callers (BillingManager, SubActivityViewModel, SubActivity,
// DialogSubscriptionFragment): only the members they use. It is a plain store that answers
// unpaid: it connects at once, owns no purchases, sells no products and every purchase flow ends
// cancelled. Only a test's own call to BillingStandIn may register products or purchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
            Purchase.PurchasesResult(BillingStandIn.ownedPurchases(skuType))

    /**
     * Reports through the PurchasesUpdatedListener at once: the purchase a test registered with
     * BillingStandIn.buyOnNextFlow for this product, which then counts as owned, or else a
     * cancelled purchase.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = BillingStandIn.takeNextPurchase(params.skuDetails)
        if (purchase != null) {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
        } else {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

/** A purchase as the store reports it; tests make them for BillingStandIn. */
class Purchase(
        val sku: String,
        val purchaseToken: String,
        val orderId: String,
        val packageName: String,
        val purchaseTime: Long,
        val purchaseState: Int = PurchaseState.PURCHASED,
        acknowledged: Boolean = false
) {
    var isAcknowledged: Boolean = acknowledged
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: List<Purchase>?)
}

/** A product as the store lists it; tests make them for BillingStandIn. [type] is a SkuType. */
class SkuDetails(
        val sku: String,
        val type: String,
        val price: String,
        val priceAmountMicros: Long,
        val title: String
)

class SkuDetailsParams private constructor(internal val skusList: List<String>, internal val type: String) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var type = ""

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = ArrayList(skusList)
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build(): SkuDetailsParams = SkuDetailsParams(skusList, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class SkuDetailsResult(val skuDetailsList: List<SkuDetails>?)

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun build(): AcknowledgePurchaseParams = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(internal val skuDetails: SkuDetails) {

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun build(): BillingFlowParams = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

/** billing-ktx: the registered products of the asked type among the asked SKUs. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
        SkuDetailsResult(BillingStandIn.products(params.type, params.skusList))

/** billing-ktx: marks the owned purchase with this token acknowledged. */
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    BillingStandIn.acknowledge(params.purchaseToken)
    return BillingResult(BillingClient.BillingResponseCode.OK)
}
