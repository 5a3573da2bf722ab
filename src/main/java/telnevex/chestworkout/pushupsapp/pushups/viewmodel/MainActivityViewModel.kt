/*
 * Keeps a non-VIP user off the timer count type and loads billing product details for the main
 * screen. At construction, timer settings are rewritten to manual and saved. Unless isGuest holds,
 * a settings send is also queued. querySkuDetails creates one BillingManager on first use and
 * keeps it for later calls, and onCleared destroys it.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.liveData

import telnevex.chestworkout.pushupsapp.pushups.dao.UserSettingsDao
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.worker.SyncWorker

class MainActivityViewModel(application: Application) : BaseViewModel(application) {

    private var billingManager: BillingManager? = null

    /**
     * Runs once per ViewModel instance, so the downgrade takes effect as soon as the screen's
     * model is created. Nothing changes for VIP users, when settings are null, or for any count
     * type other than timer.
     */
    init {
        val userSettings = settings
        if(AdUtils.isNotVIP(context) && userSettings != null) {
            if (userSettings.countType == UserSettings.COUNT_TIMER) {
                val dao = UserSettingsDao(realm)
                dao.getOneToSync(user.id)!!.apply {
                    countType = UserSettings.COUNT_MANUAL
                    dao.createOrUpdate(this@MainActivityViewModel.user, this)
                    if(!isGuest) SyncWorker.runJobImmediately(context, SyncWorker.SYNC_SETTINGS_SEND)
                }
            }
        }
    }

    fun querySkuDetails() = liveData {
        // The lazy null check lets repeated calls share one manager, which onCleared then
        // releases.
        if (billingManager == null) billingManager = BillingManager(getApplication())
        emit(billingManager!!.querySkuDetails())
    }

    override fun onCleared() {
        billingManager?.destroy()
        super.onCleared()
    }
}
