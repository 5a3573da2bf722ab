/*
 * Wraps a Play Billing client. It connects on construction, fetches subscription SKU details,
 * starts purchase flows and turns owned purchases into the ad and subscription flags kept by
 * AdUtils. Progress goes out through billingEvent: CONNECTING at start, CONNECTED when setup
 * finishes, PURCHASED when a flow reports success, and PROCESSED or ERROR after processSubs. When
 * setup succeeds, in-app purchases are read at once to set the ads flag. Subscriptions are checked
 * only when a caller runs processSubs with a User. That method registers unacknowledged purchases
 * with the backend before acknowledging them.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils

/**
 * The class registers itself as the purchases listener, so results of flows started by launchFlow
 * arrive in onPurchasesUpdated.
 */
class BillingManager(private val context: Context) : PurchasesUpdatedListener {

    private val billingClient: BillingClient = BillingClient.newBuilder(context).setListener(this)
            .enablePendingPurchases().build()

    var billingEvent: MutableLiveData<STATE> = MutableLiveData(STATE.CONNECTING)

    init {
        Log.d(TAG, "startConnection")

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    processPurchases()
                    Log.d(TAG, "onBillingSetupFinished -SUCCESS ")
                } else {
                    Log.d(TAG, "onBillingSetupFinished FAIL" + billingResult.responseCode)
                }
                // This value is set whether setup succeeded or failed, so CONNECTED only means the
                // setup attempt has finished.
                billingEvent.value = STATE.CONNECTED
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated")

        // Only an OK result with a non-null list posts PURCHASED. Cancelled or failed flows leave
        // billingEvent unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            billingEvent.value = STATE.PURCHASED
        }
    }

    /**
     * Requests details for the three subscription SKUs in subs on the IO dispatcher. Returns null
     * when the result has no list.
     */
    suspend fun querySkuDetails(): List<SkuDetails>? {

        val params = SkuDetailsParams.newBuilder().setSkusList(subs).setType(BillingClient.SkuType.SUBS)

        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }

        skuDetailsResult.let {
            return it.skuDetailsList
        }
    }

    suspend fun acknowledgePurchase(purchase: Purchase): BillingResult {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)

        val billingResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(params.build())
        }

        return billingResult
    }

    /**
     * Reads in-app purchases synchronously from the client. The setup callback calls it only after
     * an OK connection.
     */
    fun processPurchases() {
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        handleInapps(purchaseResult.purchasesList)
    }

    /**
     * A purchase counts as a subscription in one of two ways. An unacknowledged purchase from a
     * signed-in user counts only after the backend returns 1 and the acknowledgement returns OK. A
     * guest or already acknowledged purchase counts only if its SKU is one of the three premium
     * ids. Purchases in any state other than PURCHASED are skipped.
     */
    suspend fun processSubs(user: User) {
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        var sub = false

        // A null list is treated as having no subscription; the flag is stored and the run ends as
        // PROCESSED.
        val purchases: List<Purchase> = purchaseResult.purchasesList ?: run {
            AdUtils.setHasSub(context, false)
            billingEvent.value = STATE.PROCESSED
            return
        }

        try {

            for (purchase in purchases) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (!user.isGuest && !purchase.isAcknowledged) {
                            // Register the subscription with the backend before acknowledging it
                            val service = ServiceGenerator.createService(FitAppsService::class.java, user.token)

                            val result = service.createSubscription(purchase.purchaseTime.toString(),
                                    purchase.sku, purchase.purchaseToken, purchase.orderId, purchase.packageName)

                            // Any backend result other than 1 stops the whole loop with ERROR and
                            // leaves the stored subscription flag as it was.
                            if (result == 1) {
                                val acknowledgeResult = acknowledgePurchase(purchase)
                                if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    sub = true
                                }
                            } else {
                                billingEvent.value = STATE.ERROR
                                return
                            }
                        } else {
                            if (purchase.sku == SUB_YEAR || purchase.sku == SUB_MONTH || purchase.sku == SUB_THREE_MONTHS) {
                                sub = true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from the backend call or the acknowledgement also end in ERROR without
            // updating the subscription flag.
            billingEvent.value = STATE.ERROR
            return
        }

        // The flag is true if at least one purchase qualified during the loop.
        AdUtils.setHasSub(context, sub)
        billingEvent.value = STATE.PROCESSED
    }

    fun handleInapps(purchases: List<Purchase>?) {
        // The flag starts true, so a null or empty list keeps ads on. Only a PURCHASED "removeads"
        // purchase turns them off.
        var hasAds = true


        purchases?.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (AD_REMOVED == purchase.sku) {
                        hasAds = false
                    }
                }
            }
        }

        AdUtils.setHasAds(context, hasAds)
    }


    /**
     * This method returns as soon as the flow is launched; the purchase result comes later through
     * onPurchasesUpdated.
     */
    fun launchFlow(context: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        billingClient.launchBillingFlow(context, flowParams)
    }

    fun destroy() {
        billingClient.endConnection()
    }

    enum class STATE {
        CONNECTING, CONNECTED, PURCHASED, PROCESSED, ERROR
    }

    companion object {

        private const val TAG = "BillingManager"

        const val AD_REMOVED = "removeads"

        const val SUB_YEAR = "premium365"
        const val SUB_MONTH = "premium30"
        const val SUB_THREE_MONTHS = "premium90"

        /**
         * This list supplies the SKUs that querySkuDetails asks the store about.
         */
        val subs = mutableListOf(SUB_MONTH, SUB_THREE_MONTHS, SUB_YEAR)
    }
}
