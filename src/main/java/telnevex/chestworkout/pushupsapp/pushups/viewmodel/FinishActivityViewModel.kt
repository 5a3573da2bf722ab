/*
 * A view model for the end of a workout that reads the latest history record and records a new
 * test result one above or one below the user's initial count. On creation it raises a stored
 * rating counter.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

class FinishActivityViewModel(application: Application) : BaseViewModel(application) {

    init {
        val rating = PrefUtils.getPrefRating(context)
        // A negative stored rating is left as it is; only values of zero or more are raised by
        // one.
        if (rating >= 0) {
            PrefUtils.setPrefRating(context, rating + 1)
        }
    }

    val lastHistory: History? get() {
        return RealmDaoFactory.historyDao(realm).last()
    }

    fun incInitialCount() {
        val initialCountResult = user.initialCount + 1
        // The result is recorded against the day before the user's current day.
        RealmDaoFactory.historyDao(realm).createForTest(initialCountResult, user.currentDay - 1)
    }

    fun decInitialCount() {
        // The count never drops below 1: an initial count of 1 stays 1, while 5 becomes 4.
        val initialCountResult = if (user.initialCount > 1) {
            user.initialCount - 1
        } else user.initialCount
        RealmDaoFactory.historyDao(realm).createForTest(initialCountResult, user.currentDay - 1)
    }
}
