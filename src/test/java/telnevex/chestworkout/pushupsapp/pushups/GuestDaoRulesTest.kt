package telnevex.chestworkout.pushupsapp.pushups

import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import java.util.Calendar
import java.util.Date

/** The stored rules a guest's trainings and records rest on: history queries and guest totals. */
@RunWith(RobolectricTestRunner::class)
class GuestDaoRulesTest {

    private val realm by lazy { Realm.getDefaultInstance() }
    private val history by lazy { RealmDaoFactory.historyDao(realm) }
    private val users by lazy { RealmDaoFactory.userDao(realm) }

    /**
     * Calendar months start at 0 here. The milliseconds are zeroed so a date built twice compares
     * equal, as the record date check below needs.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Date =
        Calendar.getInstance().apply { set(year, month, day, hour, minute, second); set(Calendar.MILLISECOND, 0) }.time

    @Test
    fun historyQueriesKeepTestRowsOutAndMonthsApart() {
        assertNull(history.last())
        history.createForTest(20)
        // Rows get ids 1 to 6 in the order they are created. A set's push-ups are the sum of its
        // rounds: 1+2+3+4 = 10, and 5+1 = 6 for the partial set.
        history.createForSet(20, 1, TrainingSet(1, 2, 3, 4), date(2024, Calendar.FEBRUARY, 1, 0, 0, 1))
        history.createForPartialSet(20, 2, 5, 1, 0, 0, date(2024, Calendar.FEBRUARY, 29, 23, 59, 58))
        // The rows on 31 January and 1 March sit one hour and one second outside February, so both
        // month bounds are tested.
        history.createForRecord(TrainingSet(30, 0, 0, 0), date(2024, Calendar.JANUARY, 31, 23, 0, 0))
        history.createForRecord(TrainingSet(40, 0, 0, 0), date(2024, Calendar.MARCH, 1, 0, 0, 1))
        history.createForTest(19, 3)

        // The newest row that is not a test.
        assertEquals(5, history.last()!!.id)
        // February 2024 (a leap year), newest first; the neighbouring months stay out.
        val rows = history.all(date(2024, Calendar.FEBRUARY, 10, 12, 0, 0)).apply { observeForever { } }
        assertEquals(listOf(3 to 6, 2 to 10), rows.value!!.map { it.id to it.pushups })
        // This month holds only the two test rows, which are never listed.
        assertEquals(0, history.all(Date()).apply { observeForever { } }.value!!.size)
        // No month: every row.
        assertEquals(6, history.all(null).apply { observeForever { } }.value!!.size)

        // Unsynced rows go out oldest first, each once.
        assertEquals(6, history.toSync().size)
        val oldest = history.getOneToSync()
        assertEquals(1, oldest.id)
        history.markSynced(oldest)
        // Once row 1 is marked, it leaves the queue and the next oldest, id 2, comes up.
        assertEquals(2, history.getOneToSync().id)
        assertEquals(5, history.toSync().size)
    }

    @Test
    fun newSettingsTakeTheirOwnKeyAndLeaveOtherUsersSettings() {
        val settings = RealmDaoFactory.userSettingsDao(realm)
        // User 5 signs in first; user 3 then makes the next user key equal to 5's settings key.
        settings.createOrUpdate(users.createOrUpdate(User().also { it.id = 5 }), UserSettings().also { it.timeout = 45 })
        settings.createOrUpdate(users.createOrUpdate(User().also { it.id = 3 }), UserSettings())
        // User 5's settings keep their timeout of 45; user 3's are a separate object tied to user
        // 3.
        assertEquals(45, settings.getByUserId(5)!!.timeout)
        assertEquals(3, settings.getByUserId(3)!!.user!!.id)
    }

    @Test
    fun guestTotalsDayAndRecordAreKeptLocally() {
        val guest = users.getUserById(0)
        users.setInitialCount(guest, 12)
        users.updateGuestForSet(guest, 1, 40)
        // Finishing day 1 moves the guest to day 2, and its 40 push-ups go into both the total and
        // the month total.
        assertEquals(listOf(12, 2, 40, 40), listOf(guest.initialCount, guest.currentDay, guest.total, guest.totalMonth))
        // Repeating an earlier day adds to the totals but keeps the day reached.
        users.updateGuestForSet(guest, 5, 50)
        users.updateGuestForSet(guest, 3, 10)
        // Day 5 moves the guest to day 6, while day 3 leaves it there. The totals are 40 + 50 + 10
        // = 100.
        assertEquals(listOf(6, 100, 100), listOf(guest.currentDay, guest.total, guest.totalMonth))

        val day = date(2024, Calendar.MAY, 4, 18, 0, 0)
        users.updateGuestForRecord(guest, 35, day)
        // A record also adds to both totals (100 + 35 = 135) and becomes the best set.
        assertEquals(listOf(135, 135, 35), listOf(guest.total, guest.totalMonth, guest.record))
        assertEquals(day, guest.recordDate)
        // A new initial count starts the plan again at day 1.
        users.setInitialCount(guest, 8)
        // The totals are kept when the plan restarts.
        assertEquals(listOf(8, 1, 135), listOf(guest.initialCount, guest.currentDay, guest.total))
    }
}
