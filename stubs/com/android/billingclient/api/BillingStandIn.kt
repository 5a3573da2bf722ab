// Stand-in for Google Play Billing 3.x, which is not served here: the store's side of the
// stand-in in BillingClient.kt. It starts empty, so the store answers unpaid. Only tests call the
// public functions below; nothing in the app may.
package com.android.billingclient.api

object BillingStandIn {

    private val products = ArrayList<SkuDetails>()
    private val purchases = ArrayList<Pair<String, Purchase>>()
    private val nextPurchases = HashMap<String, Purchase>()

    /** Lists a product, so querySkuDetails answers it. */
    @Synchronized
    fun addProduct(skuDetails: SkuDetails) {
        products.add(skuDetails)
    }

    /** Makes a purchase owned, so queryPurchases(skuType) answers it. */
    @Synchronized
    fun addPurchase(skuType: String, purchase: Purchase) {
        purchases.add(skuType to purchase)
    }

    /**
     * The next launchBillingFlow for the product [purchase].sku completes with [purchase], which
     * then is owned under that product's type; flows for other products stay cancelled.
     */
    @Synchronized
    fun buyOnNextFlow(purchase: Purchase) {
        nextPurchases[purchase.sku] = purchase
    }

    /** Back to the empty store. */
    @Synchronized
    fun reset() {
        products.clear()
        purchases.clear()
        nextPurchases.clear()
    }

    @Synchronized
    internal fun products(skuType: String, skus: List<String>): List<SkuDetails> =
            products.filter { it.type == skuType && it.sku in skus }

    @Synchronized
    internal fun ownedPurchases(skuType: String): List<Purchase> =
            purchases.filter { it.first == skuType }.map { it.second }

    @Synchronized
    internal fun takeNextPurchase(skuDetails: SkuDetails): Purchase? {
        val purchase = nextPurchases.remove(skuDetails.sku) ?: return null
        purchases.add(skuDetails.type to purchase)
        return purchase
    }

    @Synchronized
    internal fun acknowledge(purchaseToken: String) {
        purchases.filter { it.second.purchaseToken == purchaseToken }.forEach { it.second.isAcknowledged = true }
    }
}
