/*
 * Fills the default Realm with guest history in the current and the previous month. It then opens
 * the statistics tab of MainActivity and checks the bar chart, the month total, the history list
 * and the month navigation against those records. The date helper builds every timestamp relative
 * to today, so the expected bar indexes and totals hold in any month. The back and forward buttons
 * then move the same views between months, and each group of checks reads them again after
 * settling.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.extensions.getMaxInMonth
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class StatTest {

    @Before
    fun host() = Screens.startHost()

    /** [day] of the month [monthsBack] months before this one, at [hour]:[minute]. */
    private fun date(monthsBack: Int, day: Int, hour: Int = 10, minute: Int = 0): Date =
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, -monthsBack)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }.time

    @Test
    fun guestStatisticsShowTheStoredMonthAndMoveBetweenMonths() {
        val dao = RealmDaoFactory.historyDao(Realm.getDefaultInstance())
        // The totals and the item count asserted below (81 pushups, three items) leave this entry
        // out; only the three entries after it are counted.
        dao.createForTest(10, 1)
        // Day 3 of this month at the helper's default 10:00. Its set and the 18:00 record of 25
        // share bar index 2, and the set's share of that bar is 26 (81 − 25 − 30).
        dao.createForSet(10, 1, TrainingSetFactory.get(10, 1), date(0, 3))
        dao.createForRecord(TrainingSet(25, 0, 0, 0), date(0, 3, 18))
        // This is the set the list shows as 7 - 8 - 8 - 7, which sums to the 30 asserted at bar
        // index 9 (day 10).
        dao.createForSet(10, 2, TrainingSetFactory.get(10, 2), date(0, 10))
        // The only entry of last month, on day 15, so bar index 14 holds 30 once the chart moves
        // back one month.
        dao.createForRecord(TrainingSet(30, 0, 0, 0), date(1, 15))

        val main = Screens.launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // Switches the bottom navigation to the statistics tab; settle then gives the chart and
        // the list time to fill.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_stat
        Screens.settle(300)
        val chart = main.findViewById<BarChart>(R.id.chart)
        val bars = chart.data.getDataSetByIndex(0).values
        // There is one bar per day of the current month, with day d at index d − 1.
        assertEquals(Date().getMaxInMonth(), bars.size)
        assertEquals(26f + 25f, bars[2].y)
        assertEquals(30f, bars[9].y)
        // The month total is 26 + 25 + 30 = 81.
        assertEquals("81", main.findViewById<TextView>(R.id.monthPushups).text.toString())
        val list = main.findViewById<RecyclerView>(R.id.historyRecyclerView)
        // Child 0 holds the day-10 set and child 1 the day-3 evening record, so the list runs
        // newest first.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("7 - 8 - 8 - 7", list.getChildAt(0).findViewById<TextView>(R.id.pushups_textview).text.toString())
        assertEquals("25", list.getChildAt(1).findViewById<TextView>(R.id.pushups_textview).text.toString())
        // Forward is hidden on the current month, so the view cannot move past today.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.forward).visibility)

        main.findViewById<View>(R.id.back).performClick()
        Screens.settle(300)
        // The month label is compared with the English "LLLL yyyy" form of a date in last month.
        assertEquals(SimpleDateFormat("LLLL yyyy", Locale.ENGLISH).format(date(1, 15)),
            main.findViewById<TextView>(R.id.month).text.toString())
        assertEquals(30f, chart.data.getDataSetByIndex(0).values[14].y)
        assertEquals("30", main.findViewById<TextView>(R.id.monthPushups).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.forward).visibility)

        // Two months back has no entries, so the empty view replaces the chart.
        main.findViewById<View>(R.id.back).performClick()
        Screens.settle(300)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, chart.visibility)

        // Two clicks forward go from two months back to the current month, where the total of 81
        // and the hidden forward button come back.
        main.findViewById<View>(R.id.forward).performClick()
        main.findViewById<View>(R.id.forward).performClick()
        Screens.settle(300)
        assertEquals("81", main.findViewById<TextView>(R.id.monthPushups).text.toString())
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.forward).visibility)
    }
}
