/*
 * Keeps one BillingManager, created in init, and passes the subscription screen's calls to it: a
 * LiveData query for SKU details, launching a purchase flow from an Activity, and processing
 * subscriptions for the base class user. The manager is destroyed when the view model is cleared.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.launch
import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager

class SubActivityViewModel(application: Application) : BaseViewModel(application) {

    var billingManager: BillingManager? = null

    init {
        billingManager = BillingManager(application)
    }


    /**
     * The liveData block runs once it is observed and emits null if the manager is absent or
     * returns no details.
     */
    fun querySkuDetails(): LiveData<List<SkuDetails>?> = liveData {
        val skuDetails = billingManager?.querySkuDetails()
        emit(skuDetails)
    }

    fun processSubs() {
        // Runs in viewModelScope, so the work is cancelled along with the view model.
        viewModelScope.launch {
            billingManager!!.processSubs(user)
        }
    }

    fun launchFlow(activity: Activity, skuDetails: SkuDetails) {
        billingManager?.launchFlow(activity, skuDetails)
    }


    override fun onCleared() {
        billingManager?.destroy()
        super.onCleared()
    }
}
