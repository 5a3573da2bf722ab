/*
 * Stores and reads workout History records in a Realm database. Each create method opens its own
 * write transaction, takes the next key from History.getNextKey, fills the fields for one record
 * type and stamps the local UTC offset in seconds. Records with externalId 0 count as unsynced:
 * toSync and getOneToSync find them, and markSynced sets the flag to 1. all builds a month window
 * and wraps the sorted results in LiveRealmData.
 */
package telnevex.chestworkout.pushupsapp.pushups.dao

import io.realm.Realm
import io.realm.Sort

import java.util.Calendar
import java.util.Date

import telnevex.chestworkout.pushupsapp.pushups.data.LiveRealmData
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History

class HistoryDao(private val mRealm: Realm) {

    fun createForTest(initialCount: Int, currentDay: Int = 0) {
        mRealm.executeTransaction {
            mRealm.createObject(History::class.java, History.getNextKey(mRealm)).also {
                it.initialCount = initialCount
                it.type = History.TYPE_TEST
                it.currentDay = currentDay
                // This is the default time zone's offset from UTC at this moment, in seconds, so
                // daylight saving is included. For UTC+3, getOffset gives 10800000 ms, which is
                // stored as 10800.
                it.timezone = java.util.TimeZone.getDefault().getOffset(Date().time) / 1000
                mRealm.copyToRealm(it)
            }
        }
    }

    /**
     * Realm does not allow nested write transactions, so the caller must not already be in one.
     * The returned History stays managed by this Realm.
     */
    fun createForSet(initialCount: Int, day: Int, set: TrainingSet, date: Date?): History {
        mRealm.beginTransaction()

        var history = mRealm.createObject(History::class.java, History.getNextKey(mRealm))

        history.setTrainingSet(set)
        history.initialCount = initialCount
        history.currentDay = day
        history.type = History.TYPE_SET
        history.date = date
        history.timezone = java.util.TimeZone.getDefault().getOffset(Date().time) / 1000

        mRealm.commitTransaction()

        return history
    }

    /**
     * This stores the four counts p1 to p4 directly instead of taking them from a TrainingSet, and
     * still marks the record as TYPE_SET.
     */
    fun createForPartialSet(initialCount: Int, day: Int, p1: Int, p2: Int, p3: Int, p4: Int, date: Date?): History {
        mRealm.beginTransaction()

        var history = mRealm.createObject(History::class.java, History.getNextKey(mRealm))

        history.p1 = p1
        history.p2 = p2
        history.p3 = p3
        history.p4 = p4
        history.initialCount = initialCount
        history.currentDay = day
        history.type = History.TYPE_SET
        history.date = date
        history.timezone = java.util.TimeZone.getDefault().getOffset(Date().time) / 1000

        mRealm.commitTransaction()

        return history
    }

    /**
     * Single record entries have no program day or initial count, so both are set to 0.
     */
    fun createForRecord(set: TrainingSet, date: Date?): History {
        mRealm.beginTransaction()

        val history = mRealm.createObject(History::class.java, History.getNextKey(mRealm))

        history.setTrainingSet(set)
        history.initialCount = 0
        history.currentDay = 0
        history.type = History.TYPE_SINGLE
        history.date = date
        history.timezone = java.util.TimeZone.getDefault().getOffset(Date().time) / 1000

        mRealm.commitTransaction()

        return history
    }

    /**
     * This returns every record whose externalId is still 0, test entries included.
     */
    fun toSync(): List<History> {
        return mRealm.where(History::class.java).equalTo("externalId", 0).findAll()
    }

    fun markSynced(history: History?) {
        // When no record matches, realmHistory is null and the transaction commits with no change.
        val realmHistory = mRealm.where(History::class.java).equalTo("id", history?.id).findFirst()

        mRealm.beginTransaction()
        realmHistory?.externalId = 1
        mRealm.commitTransaction()
    }

    /**
     * The newest non-test entry is the one with the highest id, not the one with the latest date.
     */
    fun last() : History? {
        return mRealm.where(History::class.java).notEqualTo("type",  History.TYPE_TEST).sort("id", Sort.DESCENDING).findFirst()
    }

    fun all(month: Date?) : LiveRealmData<History> {
        val firstDayMonth = Calendar.getInstance()
        month?.let { firstDayMonth.time = it }
        firstDayMonth.set(Calendar.DAY_OF_MONTH, 1)
        firstDayMonth.set(Calendar.HOUR_OF_DAY, 0)
        firstDayMonth.set(Calendar.MINUTE, 0)
        firstDayMonth.set(Calendar.SECOND, 0)
        firstDayMonth.set(Calendar.MILLISECOND, 0)

        val lastDayMonth = Calendar.getInstance()
        month?.let { lastDayMonth.time = it }
        lastDayMonth.set(Calendar.HOUR_OF_DAY, 23)
        lastDayMonth.set(Calendar.MINUTE, 59)
        lastDayMonth.set(Calendar.SECOND, 59)
        lastDayMonth.set(Calendar.MILLISECOND, 999)
        // The last day comes from getActualMaximum for the month the calendar already holds, so a
        // 30-day month ends on day 30.
        lastDayMonth.set(Calendar.DAY_OF_MONTH, lastDayMonth.getActualMaximum(Calendar.DAY_OF_MONTH))

        val query = mRealm.where(History::class.java)

        // With no month given, every record is returned, test entries included, with the newest
        // date first.
        val results = if (month != null) {
            // Both bounds are inclusive, from 00:00:00.000 on day 1 to 23:59:59.999 on the last day.
            query.greaterThanOrEqualTo("date", firstDayMonth.time)
                .lessThanOrEqualTo("date", lastDayMonth.time)
                .notEqualTo("type",  History.TYPE_TEST)
                .findAll().sort("date", Sort.DESCENDING)
        } else query.findAll().sort("date", Sort.DESCENDING)

        return LiveRealmData(results)
    }

    fun getOneToSync(): History {
        val realmHistory =  mRealm.where(History::class.java).equalTo("externalId", 0).sort("id", Sort.ASCENDING).findFirst()

        // copyFromRealm returns a detached copy that can be used apart from this Realm. The !!
        // throws NullPointerException when no unsynced record exists.
        return mRealm.copyFromRealm(realmHistory!!)
    }
}
