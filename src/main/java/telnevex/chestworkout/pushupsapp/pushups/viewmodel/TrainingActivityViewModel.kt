/*
 * Drives one training round and saves its result to Realm through DAOs. init picks the planned
 * pushup count for a round of a day's set from the user's initial count, and down counts it toward
 * zero through LiveData. The save methods then write the user's progress and a history entry. init
 * must run before down or saveDayPartially, because both read pushupsLeft, which has no value
 * until then. Count-type changes are stored locally and synced only for non-guest users.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.dao.UserSettingsDao
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.worker.SyncWorker

class TrainingActivityViewModel(application: Application) : BaseViewModel(application) {

    var pushupsTotal = 0
    var day = 1
    var round = 1

    var pushupsLeft = MutableLiveData<Int>()

    fun init(round: Int, day: Int) {
        this.round = round
        this.day = day
        // round and day are assigned first because the set lookup reads this.day.
        pushupsTotal = TrainingSetFactory.get(user.initialCount, this.day).getPushups(round)
        pushupsLeft.value = pushupsTotal
    }

    fun soundOn(): Boolean {
        return settings?.sound == 1
    }

    fun down() {
        pushupsLeft.value = pushupsLeft.value!! - 1
    }

    fun saveDay() {
        val date = Calendar.getInstance().time

        val set = TrainingSetFactory.get(user.initialCount, day)
        RealmDaoFactory.userDao(realm).updateGuestForSet(user, day, set.total)
        RealmDaoFactory.historyDao(realm).createForSet(user.initialCount, day, set, date)
    }

    /**
     * Rounds before the current one count as done with their planned counts, and the current round
     * counts what was done so far; later rounds count zero. For example, round 3 with a total of
     * 12 and 5 left gives p1, p2, 7 and 0.
     */
    fun saveDayPartially() {
        val set = TrainingSetFactory.get(user.initialCount, day)
        var r1 = 0
        var r2 = 0
        var r3 = 0
        var r4 = 0
        if (round == 1) {
            r1 = pushupsTotal - pushupsLeft.value!!
        } else {
            r1 = set.p1
        }
        if (round == 2) {
            r2 = pushupsTotal - pushupsLeft.value!!
        } else if (round > 2) {
            r2 = set.p2
        }
        if (round == 3) {
            r3 = pushupsTotal - pushupsLeft.value!!
        } else if (round > 3) {
            r3 = set.p3
        }
        if (round == 4) {
            r4 = pushupsTotal - pushupsLeft.value!!
        }
        val date = Calendar.getInstance().time

        RealmDaoFactory.userDao(realm).updateGuestForSet(user, day, r1 + r2 + r3 + r4)
        RealmDaoFactory.historyDao(realm).createForPartialSet(user.initialCount, day, r1, r2, r3, r4, date)
    }

    fun setInitialCount() {
        var count = user.initialCount
        // Lowers the count by one but never below 1, so 10 becomes 9 and 1 stays 1.
        if (count > 1) {
            count -= 1
        }
        RealmDaoFactory.historyDao(realm).createForTest(count, user.currentDay)
    }

    fun updateCountType(countType: Int, countTimeout: Int) {

        val dao = UserSettingsDao(realm)
        val settings = dao.getOneToSync(user.id)
        settings!!.countType = countType
        // A timeout of zero or less leaves the stored timeout unchanged.
        if (countTimeout > 0) {
            settings.countTimeout = countTimeout
        }
        dao.createOrUpdate(user, settings)

        // synchronize only for real users
        if(!isGuest) {
            SyncWorker.runJobImmediately(context, SyncWorker.SYNC_SETTINGS_SEND)
        }
    }

    var interval = 0
    var animationSpeed: Double get() {
        // Maps the count timeout to a speed factor, so 1000 gives 0.7, while null or unlisted
        // values give 1.0.
        return when(settings?.countTimeout) {
            500 -> 0.4
            1000 -> 0.7
            1500 -> 1.0
            2000 -> 1.5
            else -> 1.0
        }
    }
        set(value) {}


}
