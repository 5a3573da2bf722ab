/*
 * Robolectric tests that drive the app's screens, signed in and as a guest, against a local
 * ApiServer. host() starts that server before each test and stop() stops it after. Each test seeds
 * users and History rows on the server with account(). It signs in through SignInActivity by
 * handing the app a built Google result, switches bottom-navigation pages with page(), and polls
 * with Screens.settle until the views show the server's data. Settings are checked twice: on
 * screen, and by reading them back through FitAppsService with the account's token. The realm
 * field lets tests read and edit the local User and History rows.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.ApiServer
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.receiver.AlarmReceiver
import telnevex.chestworkout.pushupsapp.pushups.receiver.BootReceiver
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProfileActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** The signed-in pages against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignedInPagesTest {

    /**
     * The Robolectric application, used as the context for intents, preferences, resources and the
     * package manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created in host() for each test. serverUnreachableTakesTheErrorBranches stops it early to
     * force failed requests.
     */
    private lateinit var server: ApiServer
    private lateinit var realm: Realm

    @Before
    fun host() {
        // The server is up before any screen is started, so the first requests of each page can
        // reach it.
        server = ServerInput.start()
        Screens.startHost()
        // Set before any activity is launched, so every test starts from the same first-open
        // preference.
        PrefUtils.setPrefFirstOpen(app, 0)
        // Opened per test and closed in stop(). Tests use it to count and edit the default realm's
        // User and History rows.
        realm = Realm.getDefaultInstance()
    }

    @After
    fun stop() {
        realm.close()
        server.stop()
    }

    /**
     * Builds a client carrying the given token, so a test can read the server's copy of the data
     * without going through the UI.
     */
    private fun service(token: String) = ServiceGenerator.createService(FitAppsService::class.java, token)

    /** Registers [sub] on the server and posts [rows] there (the test's own input); hands back its token. */
    private fun account(sub: String, vararg rows: History) = ServerInput.account(sub, *rows).token!!

    /**
     * A History row of the given type and count (p1) at date. timezone is the default zone's
     * offset at that instant in seconds: a zone at UTC+3 gives 10800000 ms / 1000 = 10800.
     */
    private fun row(type: Int, p1: Int, date: Date = Date()) = History().also {
        it.type = type
        it.p1 = p1
        it.date = date
        it.timezone = TimeZone.getDefault().getOffset(date.time) / 1000
    }

    /**
     * Day 15 exists in every month, so setting it never rolls into another month. From 31 March,
     * adding -1 month gives the end of February, then day 15 gives 15 February.
     */
    private fun lastMonth(): Date = Calendar.getInstance().apply {
        add(Calendar.MONTH, -1)
        set(Calendar.DATE, 15)
    }.time

    /** Signs in as [sub] through SignInActivity, Google handing back an account; opens the main screen. */
    private fun signIn(sub: String): MainActivity {
        val signIn = Screens.launch<SignInActivity>(Intent(app, SignInActivity::class.java))
        // Clicks the first child of the sign-in button group, which starts Google sign-in for a
        // result.
        signIn.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        // Keeps the started Google intent so its result can be delivered back to the same request.
        val google = shadowOf(signIn).nextStartedActivityForResult
        // Clears queued starts so that Screens.nextStarted below returns the activity the app
        // opens after sign-in, not the Google intent.
        shadowOf(app).clearNextStartedActivities()
        // tokenId carries the id token that ServerInput issues for sub, so the app's server
        // sign-in resolves to the account that account() registered.
        val account = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"${ServerInput.idToken(sub)}","displayName":"$sub",
            "expirationTime":"4102444800","obfuscatedIdentifier":"1","grantedScopes":["email","profile","openid"]}""")
        // Answers the Google request with RESULT_OK and the account under the
        // "googleSignInAccount" extra.
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Waits with a 10000 limit for the activity that sign-in starts and launches it; the !!
        // fails the test if nothing was started.
        return Screens.launch(Screens.nextStarted(10000)!!)
    }

    /**
     * Selects a bottom-navigation item, lets the fragment switch settle, and returns the view of
     * whatever fragment now fills fragmentContainer.
     */
    private fun page(main: MainActivity, item: Int): View {
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = item
        Screens.settle(300)
        return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun statisticsSignedInShowsTheServersMonths() {
        // Current month: 10 + 7 = 17 push-ups in two rows. Previous month: one row of 5.
        account("ann", row(History.TYPE_SET, 10), row(History.TYPE_SINGLE, 7), row(History.TYPE_SET, 5, lastMonth()))
        val main = signIn("ann")
        val stat = page(main, R.id.navigation_stat)
        // The page loads asynchronously, so this polls until the month total arrives.
        Screens.settle(3000) { text(stat, R.id.monthPushups) == "17" }
        assertEquals("17", text(stat, R.id.monthPushups))
        assertEquals(2, stat.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter!!.itemCount)
        // back moves to the previous month, whose only row holds 5.
        stat.findViewById<View>(R.id.back).performClick()
        Screens.settle(3000) { text(stat, R.id.monthPushups) == "5" }
        assertEquals("5", text(stat, R.id.monthPushups))
    }

    @Test
    fun ratingsForTheGuestAndSignedInOnBothTabsOpenAProfile() {
        // Totals are bo 30 + 20 = 50 and cy 10 + 40 = 50. This month bo leads with 30 over 10;
        // last month cy leads with 40 over 20.
        account("bo", row(History.TYPE_SET, 30), row(History.TYPE_SET, 20, lastMonth()))
        account("cy", row(History.TYPE_SET, 10), row(History.TYPE_SET, 40, lastMonth()))
        val guestMain = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        val guest = page(guestMain, R.id.navigation_rating)
        Screens.settle(3000) { names(guest, R.id.thisMonthRecyclerView).size == 2 }
        assertEquals(listOf("bo", "cy"), names(guest, R.id.thisMonthRecyclerView))
        assertEquals(listOf("cy", "bo"), names(guest, R.id.lastMonthRecyclerView))
        // A guest sees the sign-in block on the ratings page.
        assertEquals(View.VISIBLE, guest.findViewById<View>(R.id.signInButtonBlock).visibility)
        // Tab 1 loads daysRecyclerView and hides tab1, the view of the first tab.
        guestMain.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.settle(3000) { names(guest, R.id.daysRecyclerView).size == 2 }
        assertEquals(View.GONE, guest.findViewById<View>(R.id.tab1).visibility)

        // di's 15 falls between bo's 30 and cy's 10, so the signed-in list reads bo, di, cy.
        account("di", row(History.TYPE_SET, 15))
        val main = signIn("di")
        val rating = page(main, R.id.navigation_rating)
        Screens.settle(3000) { names(rating, R.id.thisMonthRecyclerView).size == 3 }
        assertEquals(listOf("bo", "di", "cy"), names(rating, R.id.thisMonthRecyclerView))
        assertEquals(View.GONE, rating.findViewById<View>(R.id.signInButtonBlock).visibility)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.settle(3000) { names(rating, R.id.daysRecyclerView).size == 3 }
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        // Going back to tab 0 shows tab1 again.
        assertEquals(View.VISIBLE, rating.findViewById<View>(R.id.tab1).visibility)

        // A row opens that user's profile, built by the server from the user's history.
        rating.findViewById<RecyclerView>(R.id.thisMonthRecyclerView).getChildAt(0).performClick()
        // The first row is bo. bo's profile shows 30 + 20 = 50 push-ups and one history entry per
        // row posted.
        val profile = Screens.launch<ProfileActivity>(Screens.nextStarted()!!)
        Screens.settle(3000) { text(profile.window.decorView, R.id.textview_name) == "bo" }
        assertEquals("bo", text(profile.window.decorView, R.id.textview_name))
        assertTrue(text(profile.window.decorView, R.id.pushupsView).endsWith("50 push-ups"))
        assertEquals(2, profile.findViewById<ViewGroup>(R.id.container_history).childCount)
    }

    @Test
    fun ratingsWithOnlyThisMonthLeaveTheTopListEmpty() {
        // With no rows last month, the last-month list shows noDataTop while the this-month list
        // keeps noData invisible.
        account("al", row(History.TYPE_SET, 30))
        val rating = page(Screens.launch(Intent(app, MainActivity::class.java)), R.id.navigation_rating)
        Screens.settle(3000) { names(rating, R.id.thisMonthRecyclerView).size == 1 }
        assertEquals(listOf("al"), names(rating, R.id.thisMonthRecyclerView))
        assertEquals(View.VISIBLE, rating.findViewById<View>(R.id.noDataTop).visibility)
        assertEquals(View.INVISIBLE, rating.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun accountPageShowsTheServersUser() {
        // 30 + 12 = 42, which is what pushupsView shows.
        account("ann", row(History.TYPE_SET, 30), row(History.TYPE_SINGLE, 12))
        val main = signIn("ann")
        val account = page(main, R.id.navigation_account)
        assertEquals("ann", text(account, R.id.usernameView))
        assertEquals("42 push-ups", text(account, R.id.pushupsView))
        assertEquals(View.GONE, account.findViewById<View>(R.id.signInButtonBlock).visibility)
        val categories = account.findViewById<ViewGroup>(R.id.achievementsView)
        // Reads tv_amount of every achievement category in order, so this pins both the number of
        // categories and their order.
        assertEquals(listOf("1", "12", "42", ""), (0 until categories.childCount).map { text(categories.getChildAt(it), R.id.tv_amount) })
    }

    @Test
    fun settingsSignedInSaveEachRowOnTheServer() {
        // No history is needed. The token lets stored() read the settings the server holds for
        // eve.
        val token = account("eve")
        val main = signIn("eve")
        val settings = page(main, R.id.navigation_settings)
        // getSettings is called from runBlocking, so the test thread waits for the server's
        // answer.
        fun stored() = runBlocking { service(token).getSettings() }
        // The page asks the alarm service of its own context; BootReceiver is on while an alarm is set.
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java))
        fun bootReceiver() = app.packageManager.getComponentEnabledSetting(ComponentName(app, BootReceiver::class.java))
        // singleOrNull yields null both when no AlarmReceiver alarm is scheduled and when more
        // than one is. A duplicate reminder therefore fails assertNotNull.
        fun reminder() = alarms.scheduledAlarms.singleOrNull {
            shadowOf(it.operation).savedIntent.component!!.className == AlarmReceiver::class.java.name
        }
        // The 500 settle gives the save request and the view update time to finish before
        // assertions.
        fun click(id: Int) {
            settings.findViewById<View>(id).performClick()
            Screens.settle(500)
        }
        fun dialog(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

        // The first tap turns notifications off: the server stores 0, BootReceiver is disabled and
        // no reminder alarm remains.
        click(R.id.notificationView)
        assertEquals(0, stored().notification)
        assertFalse(settings.findViewById<CheckBox>(R.id.notificationView).isChecked)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver())
        assertNull(reminder())
        // Tapping again stores 1, enables BootReceiver and schedules exactly one reminder.
        click(R.id.notificationView)
        assertEquals(1, stored().notification)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver())
        assertNotNull(reminder())

        click(R.id.notificationTimeContainer)
        // Sets 21:30 in the time dialog; premiumButtonView is the button that confirms it.
        dialog("DialogCustomViewFragment").findViewById<TimePicker>(R.id.timePicker).apply { hour = 21; minute = 30 }
        dialog("DialogCustomViewFragment").findViewById<View>(R.id.premiumButtonView).performClick()
        Screens.settle(500)
        assertEquals("21:30", text(settings, R.id.timeView))
        assertEquals(21, stored().notificationHour)
        // The reminder's trigger time, read in the local calendar, falls in hour 21.
        assertEquals(21, Calendar.getInstance().apply { timeInMillis = reminder()!!.triggerAtTime }[Calendar.HOUR_OF_DAY])

        // Turning push off stores 0 and unticks the box.
        click(R.id.pushView)
        assertEquals(0, stored().push)
        assertFalse(settings.findViewById<CheckBox>(R.id.pushView).isChecked)
        // OneSignal, with no app id here, queues the call until its start: the last task holds it.
        val task = ReflectionHelpers.getField<Any>(OneSignal.taskQueueWaitingForInit.last(), "innerTask")
        // The queued task's enable value is false, matching the unticked box.
        assertFalse(ReflectionHelpers.getField<Boolean>(task, "val\$enable"))

        click(R.id.soundView)
        assertEquals(0, stored().sound)
        assertFalse(settings.findViewById<CheckBox>(R.id.soundView).isChecked)

        // Count type: manual; the timer sends a user without premium to the subscription page.
        click(R.id.countTypeContainerView)
        dialog("DialogYesNoFragment").findViewById<View>(R.id.manualButtonView).performClick()
        Screens.settle(500)
        // Manual is stored as 0.
        assertEquals(0, stored().countType)
        assertEquals(app.getString(R.string.manual), text(settings, R.id.countTypeNameView))
        click(R.id.countTypeContainerView)
        dialog("DialogYesNoFragment").findViewById<View>(R.id.subButtonView).performClick()
        // Choosing the timer without a subscription opens SubActivity instead of saving.
        assertEquals(SubActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // Marks the user as subscribed, so the next timer choice is accepted.
        AdUtils.setHasSub(app, true)
        click(R.id.countTypeContainerView)
        dialog("DialogYesNoFragment").findViewById<View>(R.id.timerButtonView).performClick()
        Screens.settle(500)
        // Timer is stored as 2, and only then does the countTimeoutFrameView row show.
        assertEquals(2, stored().countType)
        assertEquals(app.getString(R.string.timer), text(settings, R.id.countTypeNameView))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.countTimeoutFrameView).visibility)

        click(R.id.countTimeoutFrameView)
        // Spinner entry 2 is stored as 2000 and shown as "2.0".
        dialog("DialogCustomViewFragment").findViewById<Spinner>(R.id.spinner).setSelection(2)
        dialog("DialogCustomViewFragment").findViewById<View>(R.id.premiumButtonView).performClick()
        Screens.settle(500)
        assertEquals(2000, stored().countTimeout)
        assertEquals("2.0", text(settings, R.id.countTimeoutView))

        click(R.id.timeoutFrameView)
        // A picker value of 30 is stored as 30 and shown as "30 seconds".
        dialog("DialogEnterNumberFragment").findViewById<NumberPicker>(R.id.numberPicker).value = 30
        dialog("DialogEnterNumberFragment").findViewById<View>(R.id.okButtonView).performClick()
        Screens.settle(500)
        assertEquals(30, stored().timeout)
        assertEquals("30 seconds", text(settings, R.id.timeoutView))
    }

    /** Taps a settings row that asks "are you sure" and answers yes. */
    private fun confirmSettingsRow(main: MainActivity, rowId: Int) {
        // Reselects the settings page each time, because the caller may be on any page.
        page(main, R.id.navigation_settings).findViewById<View>(rowId).performClick()
        Screens.settle(300)
        // premiumButtonView is the confirming answer in DialogYesNoFragment.
        main.supportFragmentManager.findFragmentByTag("DialogYesNoFragment")!!.requireView()
            .findViewById<View>(R.id.premiumButtonView).performClick()
    }

    @Test
    fun logOutSignsOutToTheGuestWithFreshData() {
        account("fay", row(History.TYPE_SET, 30))
        val main = signIn("fay")
        confirmSettingsRow(main, R.id.signOutView)
        // Signing out finishes the current MainActivity and starts a new one.
        assertTrue(main.isFinishing)
        val guest = Screens.launch<MainActivity>(Screens.nextStarted()!!)
        // User id 0 is the guest. Only one User remains locally and every History row is gone, so
        // the guest starts at "Day 1".
        assertEquals(0, UserUtils.getCurrentUserId(app))
        assertEquals(1, realm.where(User::class.java).findAll().size)
        assertEquals(0, realm.where(History::class.java).findAll().size)
        assertEquals("Day 1", guest.findViewById<TextView>(R.id.dayView).text.toString())
    }

    @Test
    fun deleteAccountDropsItOnTheServerThenSignsOut() {
        account("gus", row(History.TYPE_SET, 30))
        val main = signIn("gus")
        // A token the server no longer knows: the refusal keeps the user signed in.
        val user = RealmDaoFactory.userDao(realm).getUserById(UserUtils.getCurrentUserId(app))
        val token = user.token
        // Realm objects change only inside a write transaction. The server rejects "stale", so
        // removal fails.
        realm.executeTransaction { user.token = "stale" }
        confirmSettingsRow(main, R.id.removeAccountView)
        Screens.settle(3000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.problem_with_removal), ShadowToast.getTextOfLatestToast())
        // Nothing was started after the failed removal, so the user stays on the current screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // Restores the real token so the second removal succeeds.
        realm.executeTransaction { user.token = token }
        confirmSettingsRow(main, R.id.removeAccountView)
        val next = Screens.nextStarted()!!
        // Registering the same id token again reports a new account, which shows the server
        // removed gus.
        assertEquals(1, service("").register(ServerInput.idToken("gus")).execute().body()!!.isNew)
        Screens.launch<MainActivity>(next)
        assertEquals(0, UserUtils.getCurrentUserId(app))
        // After removal the app is back to the guest with no local history.
        assertEquals(0, realm.where(History::class.java).findAll().size)
    }

    @Test
    fun serverUnreachableTakesTheErrorBranches() {
        account("hal", row(History.TYPE_SET, 30))
        val main = signIn("hal")
        // Stopped after sign-in, so every request below fails while the user stays signed in.
        server.stop()
        val problem = app.getString(R.string.there_is_a_problem_try_later)
        // Waits for the expected toast, then resets the record so the next call cannot match a
        // toast from an earlier step.
        fun toast(expected: String) {
            Screens.settle(3000) { ShadowToast.getTextOfLatestToast() == expected }
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
        }
        page(main, R.id.navigation_stat)
        toast(problem)
        page(main, R.id.navigation_rating)
        toast(problem)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        toast(problem)
        val settings = page(main, R.id.navigation_settings)
        settings.findViewById<View>(R.id.soundView).performClick()
        toast(problem)
        // The settings content stays visible after a failed save.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.containerView).visibility)
        settings.findViewById<View>(R.id.removeAccountView).performClick()
        Screens.settle(300)
        main.supportFragmentManager.findFragmentByTag("DialogYesNoFragment")!!.requireView()
            .findViewById<View>(R.id.premiumButtonView).performClick()
        toast(app.getString(R.string.problem_with_removal))
        // A failed removal leaves the user signed in, with an id other than 0.
        assertNotEquals(0, UserUtils.getCurrentUserId(app))
        // The profile page keeps its progress bar, and the app goes on.
        var crash: Throwable? = null
        // Any exception that reaches this thread's handler while the profile loads is captured,
        // then the saved handler is restored.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        val profile = Screens.launch<ProfileActivity>(ProfileActivity.getIntent(app, 1))
        Screens.settle(1000)
        Thread.currentThread().uncaughtExceptionHandler = handler
        // With no data, the history progress bar stays up instead of the activity crashing.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.historyProgressBar).visibility)
        assertNull(crash)
    }

    /**
     * A RecyclerView creates child views only after measure and layout. The list is given the
     * screen width and at most 3000 px of height, so only rows that fit in that height are
     * returned.
     */
    private fun names(page: View, list: Int): List<String> {
        val view = page.findViewById<RecyclerView>(list)
        val width = app.resources.displayMetrics.widthPixels
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, width, view.measuredHeight)
        return (0 until view.childCount).map { text(view.getChildAt(it), R.id.name_textview) }
    }
}
