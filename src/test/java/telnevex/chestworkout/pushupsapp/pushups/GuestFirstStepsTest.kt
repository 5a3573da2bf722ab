/*
 * Drives a guest through the intro slides, the home page, the start buttons, both ways of taking
 * the initial test and the 21-day plan list on Robolectric. Each test begins with a fresh host and
 * reads the guest, user 0, from the default Realm. Tests set stored state through the user DAO,
 * launch screens through Screens, then check both the views and the rows written to Realm. Dialogs
 * are looked up by fragment tag after a settle, and counting screens are tapped with the main
 * looper advanced between taps.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.FinishActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntroActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PauseActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProgressActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.TrainingActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogInitialFragment
import java.time.Duration
import java.util.GregorianCalendar

/**
 * A guest's first steps: the intro, the home page, the start buttons, the initial test (entered or
 * counted) and the 21-day plan.
 */
@RunWith(RobolectricTestRunner::class)
class GuestFirstStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var realm: Realm
    private lateinit var guest: User

    @Before
    fun host() {
        Screens.startHost()
        realm = Realm.getDefaultInstance()
        guest = RealmDaoFactory.userDao(realm).getUserById(0)
    }

    /**
     * Settles for 300 ms first so that a dialog shown by a fragment transaction is attached before
     * the lookup. The cast and requireView throw if the tag is missing or the dialog has no view
     * yet, which fails the test.
     */
    private fun dialog(activity: AppCompatActivity, tag: String): View {
        Screens.settle(300)
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun rows(activity: AppCompatActivity): RecyclerView = activity.findViewById(R.id.progressRecyclerView)

    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Rows of type test; each one holds the initial count stored by one initial test.
     */
    private fun testRows() = realm.where(History::class.java).equalTo("type", History.TYPE_TEST).findAll()

    /**
     * Advances the main looper by 1.6 s after a tap so that delayed work posted by the counting
     * screen has run before the next tap.
     */
    private fun waitCount() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

    @Test
    fun introShowsFourSlidesThenOpensHome() {
        val intro = Screens.launch<IntroActivity>(Intent(app, IntroActivity::class.java))
        // Title, description and picture for each slide; a picture of 0 means the slide is
        // expected to hide its image.
        val slides = listOf(
            Triple(R.string.intro_app_header, R.string.intro_app_short, R.drawable.new_splash),
            Triple(R.string.intro_account_header, R.string.intro_account_short, R.drawable.ic_intro_levels),
            Triple(R.string.intro_rating_header, R.string.intro_rating_short, 0),
            Triple(R.string.privacy_policy, R.string.intro_terms_short, R.drawable.new_splash))
        for ((title, description, picture) in slides) {
            assertEquals(app.getString(title), intro.findViewById<TextView>(R.id.introTitleView).text)
            assertEquals(app.getString(description), intro.findViewById<TextView>(R.id.introDescriptionView).text)
            val image = intro.findViewById<ImageView>(R.id.introImageView)
            if (picture == 0) assertEquals(View.GONE, image.visibility)
            else assertEquals(picture, shadowOf(image.drawable).createdFromResId)
            // The button bar is the second child of the pager container's parent, and its third
            // child is the button pressed to move on from every slide.
            val bar = (intro.findViewById<View>(R.id.appintro_container).parent as ViewGroup).getChildAt(1) as ViewGroup
            (bar.getChildAt(2) as Button).performClick()
            Screens.settle(300)
        }
        // After the fourth slide, the intro starts the main screen and finishes itself.
        assertEquals(MainActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun homePageShowsTheGuestAndFollowsASavedWorkout() {
        val users = RealmDaoFactory.userDao(realm)
        users.setInitialCount(guest, 30)
        // Month 2 of GregorianCalendar is March, which gives the date text checked below.
        users.updateGuestForRecord(guest, 40, GregorianCalendar(2024, 2, 5).time)
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        val day = main.findViewById<TextView>(R.id.dayView)
        val percent = main.findViewById<TextView>(R.id.percentView)
        val level = main.findViewById<ImageView>(R.id.levelPicView)
        assertEquals("Day 1" to "0%", day.text.toString() to percent.text.toString())
        assertEquals(guest.record.toString(), main.findViewById<TextView>(R.id.recordView).text)
        assertEquals("5 March 2024", main.findViewById<TextView>(R.id.recordDateView).text)
        assertEquals(R.drawable.pushups1, shadowOf(level.drawable).createdFromResId)

        // The last round of day 1 (26 push-ups for 30) saves the day: 106 more, 146 in all.
        val training = Screens.launch<TrainingActivity>(TrainingActivity.getIntent(app, 4, 1))
        repeat(26) { training.findViewById<View>(R.id.pushupsLeftView).performClick(); waitCount() }
        assertEquals(FinishActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // The home page launched earlier is updated in place: it shows day 2, with 4% both as text
        // and on the progress bar.
        assertEquals("Day 2" to "4%", day.text.toString() to percent.text.toString())
        assertEquals(4, main.findViewById<ProgressBar>(R.id.progressBarView).progress)
        assertEquals(146, guest.total)
        // A total of 146 moves the level picture from the first picture to the second.
        assertEquals(R.drawable.pushups2, shadowOf(level.drawable).createdFromResId)
    }

    @Test
    fun startButtonsSendAGuestToTheTestThenToSignIn() {
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.startTrainingButtonView).performClick()
        // With no initial count yet, the start button leads to the plan screen, which opens with
        // the initial-test question.
        val plan = Screens.launch<ProgressActivity>(Screens.nextStarted()!!)
        assertNotNull(dialog(plan, "DialogInitialFragment").findViewById<View>(R.id.enterNumberButtonView))

        // Once the guest has an initial count and one saved day, both the training and the record
        // buttons ask the guest to sign in instead of starting.
        RealmDaoFactory.userDao(realm).setInitialCount(guest, 10)
        RealmDaoFactory.userDao(realm).updateGuestForSet(guest, 1, 26)
        for (button in listOf(R.id.startTrainingButtonView, R.id.recordButtonView)) {
            main.findViewById<View>(button).performClick()
            val ask = dialog(main, "DialogYesNoFragment")
            assertEquals(app.getString(R.string.sign_in_to_continue), ask.findViewById<TextView>(R.id.infoView).text)
            // premiumButtonView is the yes button of the question, and yes starts sign-in.
            ask.findViewById<View>(R.id.premiumButtonView).performClick()
            assertEquals(SignInActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun initialTestByEnteredNumberStoresTheChosenLevel() {
        // Built with the activity controller instead of Screens.launch so that the screen can be
        // recreated below, as on rotation.
        val screen = Robolectric.buildActivity(ProgressActivity::class.java, ProgressActivity.getIntentInit(app)).setup()
        Screens.settle(300)
        // Turned while the first question is open: still one question, and it still answers.
        val plan = screen.recreate().get()
        assertEquals(1, plan.supportFragmentManager.fragments.filterIsInstance<DialogInitialFragment>().size)
        dialog(plan, "DialogInitialFragment").findViewById<View>(R.id.enterNumberButtonView).performClick()
        val number = dialog(plan, "DialogEnterNumberFragment")
        val picker = number.findViewById<NumberPicker>(R.id.numberPicker)
        assertEquals(listOf(1, 150, 10), listOf(picker.minValue, picker.maxValue, picker.value))
        // 20 is not below 10, so a level choice follows the number.
        picker.value = 20
        number.findViewById<View>(R.id.okButtonView).performClick()

        val level = dialog(plan, "DialogLevelFragment")
        // Easy offers lower rounds than the plan for 20, while advanced matches the plan for 20
        // itself, as the first plan row checks below.
        assertEquals("11 - 12 - 12 - 11", level.findViewById<TextView>(R.id.easyLevel).text)
        val advanced = level.findViewById<TextView>(R.id.advancedLevel)
        assertEquals("16 - 17 - 17 - 16", advanced.text)
        (advanced.parent as View).performClick()
        Screens.settle(300)

        // The entered 20 is stored as the initial count, the plan restarts at day 1, and exactly
        // one test row is written.
        assertEquals(20 to 1, guest.initialCount to guest.currentDay)
        assertEquals(listOf(20), testRows().map { it.initialCount })
        assertEquals("16 - 17 - 17 - 16", rowText(rows(plan).getChildAt(0), R.id.set_textview))
    }

    @Test
    fun initialTestByCountingAMaxSetStoresTheCount() {
        val plan = Screens.launch<ProgressActivity>(ProgressActivity.getIntentInit(app))
        dialog(plan, "DialogInitialFragment").findViewById<View>(R.id.pushupsButtonView).performClick()
        val counting = Screens.nextStarted()!!
        // Counting a max set goes through the record screen in max mode, and the plan screen
        // closes behind it.
        assertEquals(RecordActivity.MODE_MAX, counting.getIntExtra(RecordActivity.MODE, 0))
        assertTrue(plan.isFinishing)

        val record = Screens.launch<RecordActivity>(counting)
        repeat(7) { record.findViewById<View>(R.id.pushupsLeftView).performClick(); waitCount() }
        record.findViewById<View>(R.id.finishView).performClick()
        // Fewer than 10 needs no level choice: the count itself is stored.
        val result = Screens.launch<ProgressActivity>(Screens.nextStarted()!!)
        assertNull(result.supportFragmentManager.findFragmentByTag("DialogLevelFragment"))
        assertEquals(7 to 1, guest.initialCount to guest.currentDay)
        assertEquals(listOf(7), testRows().map { it.initialCount })
        assertEquals("3 - 4 - 4 - 3", rowText(rows(result).getChildAt(0), R.id.set_textview))
    }

    @Test
    fun planListsTwentyOneDaysWithOnlyTodayOpen() {
        RealmDaoFactory.userDao(realm).setInitialCount(guest, 10)
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.startTrainingButtonView).performClick()
        val plan = Screens.launch<ProgressActivity>(Screens.nextStarted()!!)
        val list = rows(plan)
        assertEquals(21, list.adapter!!.itemCount)
        val shown = (0..2).map { list.getChildAt(it) }.map {
            listOf(rowText(it, R.id.day_textview), rowText(it, R.id.set_textview), it.findViewById<View>(R.id.lock_view).visibility)
        }
        // Day 1 is the only open row. Day 2 shows its rounds behind a lock, and later days show X
        // in place of each count.
        assertEquals(listOf(
            listOf("Day 1", "6 - 7 - 7 - 6", View.INVISIBLE),
            listOf("Day 2", "7 - 8 - 8 - 7", View.VISIBLE),
            listOf("Day 3", "X - X - X - X", View.VISIBLE)), shown)

        // Tapping a locked day starts nothing; tapping day 1 opens the rest screen before round 1.
        list.getChildAt(1).performClick()
        assertNull(shadowOf(app).peekNextStartedActivity())
        list.getChildAt(0).performClick()
        val rest = Screens.nextStarted()!!
        assertEquals(PauseActivity::class.java.name, rest.component!!.className)
        assertEquals(1 to 1, rest.getIntExtra(PauseActivity.ROUND, 0) to rest.getIntExtra(PauseActivity.CURRENT_DAY, 0))

        // Only the first rows are laid out, so the list is scrolled and settled before the last
        // holder is looked up; day 21 is a max set instead of four rounds.
        list.scrollToPosition(20)
        Screens.settle(300)
        val last = list.findViewHolderForAdapterPosition(20)!!.itemView
        assertEquals("Day 21" to "Max", rowText(last, R.id.day_textview) to rowText(last, R.id.set_textview))
    }
}
