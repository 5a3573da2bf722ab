/*
 * Keeps the month shown on the statistics screen as LiveData, starting at the current date, and
 * shifts it by whole months. Local history comes from the history DAO as Realm-backed LiveData,
 * while a server fetch fills data and reports LOADING, then DONE or ERROR.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import java.util.Calendar
import java.util.Date

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.LiveRealmData
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History

class StatFragmentViewModel(application: Application) : BaseViewModel(application) {
    var month = MutableLiveData<Date>()
    var data:List<History> = listOf()
    init {
        month.value = Date()
    }

    fun move(diff: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = this.month.value!!
        // Calendar.add carries over into the year, so move(-1) from January gives December of the
        // previous year; a day past the end of the target month is clamped, e.g. 31 March minus
        // one month becomes the last day of February.
        calendar.add(Calendar.MONTH, diff)
        month.value = calendar.time
    }

    fun observeHistory(month: Date):LiveRealmData<History> = RealmDaoFactory.historyDao(realm).all(month)

    fun observerServerHistory(start: String, end: String):LiveData<STATE> {
            val service =
                 ServiceGenerator.createService(FitAppsService::class.java, user.token)

            return liveData{
                emit(STATE.LOADING)
                try {
                    // data is assigned before DONE is emitted, so observers reacting to DONE read
                    // the new list; on failure the earlier list stays.
                    data = service.getHistory(start, end)
                    emit(STATE.DONE)
                } catch (e:Exception){
                    emit(STATE.ERROR)
                }
            }
    }
}
