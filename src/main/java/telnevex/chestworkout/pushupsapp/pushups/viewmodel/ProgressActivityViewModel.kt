/*
 * Builds the 21-day training plan for the progress screen from the user's initialCount and
 * currentDay, and loads remote history sets into historySet. TrainingSetFactory supplies each
 * day's p1–p4 counts, and the done, today and tomorrow flags are set from currentDay. observerSets
 * reports the load as LOADING then DONE, with ERROR in between when the request throws.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.HistoryTrainingSet

class ProgressActivityViewModel(application: Application) : BaseViewModel(application){
    var historySet: List<HistoryTrainingSet>? = emptyList()

    fun setInitialCount(initialCount:Int){
        RealmDaoFactory.historyDao(realm).createForTest(initialCount)
        RealmDaoFactory.userDao(realm).setInitialCount(user, initialCount)
    }

    fun getTrainingSet():List<TrainingSet>{
        var list = mutableListOf<TrainingSet>()
        // Covers days 1 to 21 inclusive; with currentDay 3, days 1–3 are done, day 3 is today and
        // day 4 is tomorrow.
        for(i in 1..21){
            val set = TrainingSetFactory.get(user.initialCount, i)
            // Only p1–p4 are copied into a new TrainingSet, so the flags below are set on that new
            // object.
            val trainingSet = TrainingSet(set.p1, set.p2, set.p3, set.p4)
            trainingSet.done = if (i <= user.currentDay) 1 else 0
            trainingSet.today = if (i == user.currentDay) 1 else 0
            trainingSet.tomorrow = if (i == user.currentDay + 1) 1 else 0
            list.add(trainingSet)
        }
        return list
    }

    fun getTrainingSet(history:List<HistoryTrainingSet?>?):List<TrainingSet>{
        var result = mutableListOf<TrainingSet>()
        // Only the first history entry is used, placed first and marked done; a null first element
        // throws at the !! calls.
        if(history != null && history.size > 0){
            val ts = TrainingSet(history[0]!!.p1, history[0]!!.p2, history[0]!!.p3, history[0]!!.p4)
            ts.done = 1
            result.add(ts)
        }
        // Starts at currentDay, so with currentDay 20 the days are 20 (today and done) and 21
        // (tomorrow); past 21 the range is empty.
        for(currentDay in user.currentDay..21){
            val set = TrainingSetFactory.get(user.initialCount, currentDay)
            set.today = if (currentDay == user.currentDay) 1 else 0
            set.done = if (currentDay <= user.currentDay) 1 else 0
            set.tomorrow = if (currentDay == user.currentDay + 1) 1 else 0
            result.add(set)
        }
        return result
    }

    fun observerSets(): LiveData<STATE> {
        val service = ServiceGenerator.createService(FitAppsService::class.java, user.token)
        return liveData{
            emit(STATE.LOADING)
            try{
                // If this throws, historySet keeps its previous value.
                historySet = service.getSets()
            }catch (e:Exception){
                emit(STATE.ERROR)
            }
            // DONE follows an ERROR as well
            emit(STATE.DONE)
        }
    }

    /**
     * True for 10 or more.
     */
    fun showLevelDialog(initialCount:Int):Boolean{
        return initialCount >= 10
    }
}
