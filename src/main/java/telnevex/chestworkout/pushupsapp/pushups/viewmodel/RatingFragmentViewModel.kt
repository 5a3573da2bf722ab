/*
 * Loads two rating lists from the remote service, overall and by days, each through its own
 * LiveData. Both call the top-rating endpoints for guests and the me-rating endpoints otherwise,
 * and report LOADING, then DONE or ERROR.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating

class RatingFragmentViewModel(application: Application) : BaseViewModel(application){
    /**
     * A null or empty token is passed as "".
     */
    val service: FitAppsService = ServiceGenerator.createService(FitAppsService::class.java, if (user.token.isNullOrEmpty()) "" else user.token)

    var ratings:List<Rating> = listOf()
    var ratingsDays: List<Rating> = listOf()

    val retrieve: LiveData<STATE> = liveData{
        emit(STATE.LOADING)
        // Cleared before the request, so after an ERROR the list is empty.
        ratings = listOf()
        try{
            ratings = if(isGuest) service.topRating() else service.meRating()
            emit(STATE.DONE)
        }catch (e:Exception){
            emit(STATE.ERROR)
        }
    }

    val retrieveDays: LiveData<STATE> = liveData{
        emit(STATE.LOADING)
        // Same clearing rule as ratings, so a failed request leaves ratingsDays empty.
        ratingsDays = listOf()
        try{
            ratingsDays = if(isGuest) service.daysTopRating() else service.daysMeRating()
            emit(STATE.DONE)
        }catch (e:Exception){
            emit(STATE.ERROR)
        }
    }
}
