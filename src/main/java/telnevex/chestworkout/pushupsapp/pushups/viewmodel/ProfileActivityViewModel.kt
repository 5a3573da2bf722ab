/*
 * Fetches another user's public profile by id and exposes it as LiveData. Each call builds its own
 * service and request block.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.model.data.Profile

class ProfileActivityViewModel(application: Application) : BaseViewModel(application) {

    /**
     * A failing call ends the block without emitting, so observers receive nothing.
     */
    fun userProfile(id: Int): LiveData<Profile> {
        return liveData {
            // Unlike MainFragmentViewModel, no user token is passed to the service here.
            val service = ServiceGenerator.createService(FitAppsService::class.java, "")
            try {
                // The profile is emitted once, directly from the suspending call, with no loading
                // or error state around it.
                emit(service.userProfile(id))
            } catch (e: Exception) {
            }
        }
    }
}
