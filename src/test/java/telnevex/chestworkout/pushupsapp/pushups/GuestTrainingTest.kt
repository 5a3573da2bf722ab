/*
 * Runs a guest's training day, a given-up day and a record attempt through the rest, training,
 * record and finish screens on Robolectric. Before each test, a proximity sensor is registered
 * with the shadow sensor manager and the initial count 6 is stored through the view model.
 * Push-ups are then counted either by tapping the count view or by sending near and far sensor
 * events, with the main looper advanced between counts. Each test ends by reading the history rows
 * and the guest's totals back from Realm.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.FinishActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PauseActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProgressActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.TrainingActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogImageFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.ProgressActivityViewModel
import java.time.Duration
import java.util.Date

/** A guest's day of training, record attempt and finish screen (initial count 6: day 1 is 2-3-3-2). */
@RunWith(RobolectricTestRunner::class)
class GuestTrainingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Registered in host so that a screen asking the sensor manager for a proximity sensor finds
     * one; round 2 and the record test count with it.
     */
    private val proximity: Sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * realm and guest are getters, so each access fetches them again and the asserted totals are
     * read after the screens have written them.
     */
    private val realm get() = Realm.getDefaultInstance()
    private val guest get() = RealmDaoFactory.userDao(realm).getUserById(0)

    @Before
    fun host() {
        Screens.startHost()
        sensors.addSensor(proximity)
        // The guest's initial count, stored the way the initial test stores it.
        ProgressActivityViewModel(app).setInitialCount(6)
    }

    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A hand comes near the proximity sensor and goes away again. */
    private fun pushupOverSensor() {
        // Sends 0 cm and then 5 cm, near and then away, to every registered listener.
        for (cm in floatArrayOf(0f, 5f)) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(floatArrayOf(cm)).build())
        }
    }

    private fun historyOf(type: Int) = realm.where(History::class.java).equalTo("type", type).findAll()

    @Test
    fun aDayOfFourRoundsIsSavedAndFinishes() {
        // Initial count 6 on day 1 gives the rounds 2, 3, 3 and 2 checked on each rest screen.
        val set = TrainingSetFactory.get(6, 1)
        val plan = Screens.launch<ProgressActivity>(ProgressActivity.getIntent(app))
        plan.findViewById<RecyclerView>(R.id.progressRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var intent = Screens.nextStarted()!!
        // Each round runs the rest screen and then the training screen. The intent started at the
        // end of one round's training is the next rest screen, and after round 4 it is the finish
        // screen.
        for (round in 1..4) {
            val pause = Screens.launch<PauseActivity>(intent)
            assertEquals("2 3 3 2", listOf(R.id.p1View, R.id.p2View, R.id.p3View, R.id.p4View).joinToString(" ") { pause.findViewById<TextView>(it).text })
            if (round == 1) {
                // Back asks to leave; closing the question unanswered lets the rest countdown go on.
                pause.onBackPressed()
                Screens.settle(100)
                (pause.supportFragmentManager.findFragmentByTag("DialogYesNoFragment") as DialogFragment).dialog!!.cancel()
                Screens.settle(100)
            }
            // 61 s of looper time lets the rest countdown run out, after which the rest screen
            // starts the training.
            pass(61_000)
            intent = Screens.nextStarted()!!
            val training = Screens.launch<TrainingActivity>(intent)
            // The explanation shows before the first round only.
            val explanation = training.supportFragmentManager.fragments.filterIsInstance<DialogImageFragment>()
            assertEquals(if (round == 1) 1 else 0, explanation.size)
            explanation.forEach { it.requireView().findViewById<View>(R.id.explanationOkButtonView).performClick() }
            Screens.settle(100)
            if (round == 3) {
                // Timer counting is for VIPs: a guest is sent to the subscription screen.
                training.findViewById<View>(R.id.countSwitcherView).performClick()
                Screens.settle(100)
                training.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.subButtonView).performClick()
                assertEquals(SubActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
                Screens.settle(100)
                // Nothing was switched, so the count type is still the sensor.
                assertEquals(training.getString(R.string.sensor), training.findViewById<TextView>(R.id.countTypeNameView).text)
            }
            val left = training.findViewById<TextView>(R.id.pushupsLeftView)
            assertEquals(set.getPushups(round).toString(), left.text)
            repeat(set.getPushups(round)) {
                // Round 2 counts with the sensor and the other rounds by taps, and every count is
                // followed by 1.6 s of looper time.
                if (round == 2) pushupOverSensor() else left.performClick()
                pass(1600)
            }
            intent = Screens.nextStarted()!!
        }
        assertEquals(FinishActivity::class.java.name, intent.component!!.className)
        // The four rounds are saved as one set row, and 2 + 3 + 3 + 2 = 10 goes into both totals
        // while the guest moves on to day 2.
        assertEquals(listOf("2 - 3 - 3 - 2"), historyOf(History.TYPE_SET).map { it.trainingSet })
        assertEquals(listOf(2, 10, 10), guest.let { listOf(it.currentDay, it.total, it.totalMonth) })
    }

    @Test
    fun tooHardSavesAPartialDayAndTheFinishScreenAsksToSignIn() {
        // Starts at round 2 of day 1, and the next button skips the rest countdown.
        val pause = Screens.launch<PauseActivity>(PauseActivity.getIntent(app, 2, 1))
        pause.findViewById<View>(R.id.nextButtonView).performClick()
        val training = Screens.launch<TrainingActivity>(Screens.nextStarted()!!)
        training.findViewById<View>(R.id.pushupsLeftView).performClick()
        pass(1600)
        // After one push-up, the change-training button asks whether the day is too hard.
        training.findViewById<View>(R.id.changeTrainingView).performClick()
        Screens.settle(100)
        val question = training.supportFragmentManager.findFragmentByTag("DialogYesNoFragment") as DialogYesNoFragment
        question.requireView().findViewById<View>(R.id.premiumButtonView).performClick()
        val intent = Screens.nextStarted()!!
        assertEquals(FinishActivity::class.java.name, intent.component!!.className)
        // Yes lowers the initial count by a test row for today; round 1 in full and 1 of round 2 are saved.
        assertEquals(5 to 1, historyOf(History.TYPE_TEST).last()!!.let { it.initialCount to it.currentDay })
        assertEquals(listOf("2 - 1 - 0 - 0"), historyOf(History.TYPE_SET).map { it.trainingSet })
        // Day 1 still counts as done: the guest is at day 2 with 2 + 1 = 3 in total.
        assertEquals(listOf(2, 3), guest.let { listOf(it.currentDay, it.total) })

        val finish = Screens.launch<FinishActivity>(intent)
        // A guest's finish screen offers sign-in and shows 3 both for this training and in total.
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.signInLayout).visibility)
        assertEquals("3", finish.findViewById<TextView>(R.id.justNowView).text)
        assertEquals("3", finish.findViewById<TextView>(R.id.totalView).text)
        // Both buttons return to the main screen with FLAG_ACTIVITY_CLEAR_TOP, so screens above it
        // on the back stack are cleared.
        for (button in listOf(R.id.nextButtonView, R.id.closeButtonView)) {
            finish.findViewById<View>(button).performClick()
            val main = Screens.nextStarted()!!
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
        finish.findViewById<View>(R.id.signInButtonView).performClick()
        assertEquals(SignInActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
    }

    @Test
    fun aRecordIsSavedAsOneSingleRow() {
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.recordButtonView).performClick()
        val record = Screens.launch<RecordActivity>(Screens.nextStarted()!!)
        // Tap, sensor, tap: both ways of counting add to the same record count, and each count is
        // followed by 1.3 s of looper time.
        val count = record.findViewById<TextView>(R.id.pushupsLeftView)
        count.performClick()
        pass(1300)
        pushupOverSensor()
        pass(1300)
        count.performClick()
        pass(1300)
        assertEquals("3", count.text)
        record.findViewById<View>(R.id.finishView).performClick()
        assertEquals(FinishActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // Test rows are left out, and the record is one row of type single with the count as its
        // first round.
        val rows = realm.where(History::class.java).notEqualTo("type", History.TYPE_TEST).findAll()
        assertEquals(listOf(History.TYPE_SINGLE to "3 - 0 - 0 - 0"), rows.map { it.type to it.trainingSet })
        assertEquals(listOf(3, 3, 3), guest.let { listOf(it.total, it.totalMonth, it.record) })
        // The record date is now, to within one minute.
        assertTrue(Date().time - guest.recordDate!!.time < 60_000)
        // The home page below shows the new best set and its date.
        Screens.settle(100)
        assertEquals("3", main.findViewById<TextView>(R.id.recordView).text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.recordDateView).visibility)
    }
}
