/*
 * Loads the training count limit for a type from the remote service, authenticated with the user's
 * token. Progress is reported as a STATE LiveData, and the fetched value is stored in the limit
 * property, so callers should read limit after DONE arrives.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.model.data.Limit

class MainFragmentViewModel(application: Application) : BaseViewModel(application) {
    var limit: Limit? = null

    fun needInit() = user.needInit

    fun trainCount(type: Int): LiveData<STATE> {
        return liveData {
            val service = ServiceGenerator.createService(FitAppsService::class.java, user.token)
            // Resetting before LOADING means a failed request leaves an empty Limit in place, not
            // the previous result.
            limit = Limit()
            emit(STATE.LOADING)
            try {
                limit = service.count(type)
                emit(STATE.DONE)
            }
            catch (e: Exception) {
                emit(STATE.ERROR)
            }
        }
    }
}
