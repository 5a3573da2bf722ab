/*
 * Counts pushups as LiveData starting from zero and writes the final count to Realm history,
 * either as a record set or as a test result. For a record, a guest user's local record is also
 * updated with the set total and timestamp. For a test, a guest user gets an initial count stored
 * locally, while other users have it sent to the server instead.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet

class RecordActivityViewModel(application: Application) : BaseViewModel(application) {

    var pushupsLeft: MutableLiveData<Int> = MutableLiveData()

    /**
     * Must run before up, saveRecord or saveTest, since each reads the value with !! and a new
     * MutableLiveData holds null.
     */
    fun init() {
        pushupsLeft.value = 0
    }

    fun up() {
        val current = pushupsLeft.value!!;
        pushupsLeft.setValue(current + 1)
    }

    fun saveRecord() {
        val time = Calendar.getInstance().time

        // Only the first of the four counts carries the pushups; the other three are left at zero.
        val set = TrainingSet(pushupsLeft.value!!, 0, 0, 0)

        RealmDaoFactory.historyDao(realm)
            .createForRecord(set, time)

        if (isGuest) {
            RealmDaoFactory.userDao(realm).updateGuestForRecord(user, set.total, time)
        }

    }

    fun saveTest() {
        RealmDaoFactory.historyDao(realm)
            .createForTest(pushupsLeft.value!!)

        if (isGuest)
            RealmDaoFactory.userDao(realm)
                .setInitialCount(user, pushupsLeft.value!!)
        else {
            saveOnServer()
        }
    }
}
