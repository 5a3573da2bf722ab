/*
 * Creates a BillingManager along with the view model, runs its processSubs for the current user in
 * the view-model coroutine scope, and destroys it once the view model is cleared.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager

class SplashActivityViewModel(application: Application) : BaseViewModel(application) {
    var billingManager: BillingManager? = BillingManager(application)

    fun processSubs(isGuest: Boolean) {
        viewModelScope.launch {
            billingManager!!.processSubs(user)
        }
    }

    override fun onCleared() {
        billingManager?.destroy()
        super.onCleared()
    }
}
