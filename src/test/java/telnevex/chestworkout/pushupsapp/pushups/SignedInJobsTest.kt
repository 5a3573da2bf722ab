/*
 * Runs whole signed-in flows against a local ApiServer. The flows are Google sign-in with upload
 * of the guest's history, the splash screen's start-up sync, the daily training limit, the initial
 * test, a full training day, a record, background settings sync and the error path when the server
 * cannot be reached. Before each test a fresh server starts and the first-open and explanation
 * prefs are set. A Realm opens, and it is closed after the test. Server accounts and history are
 * seeded through ServerInput over HTTP, and local rows through the history DAO. Each screen is
 * driven by clicking its views and launching, by hand, the intent it started. user() reads the
 * current user again on every call, so assertions see what the last sync wrote.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import io.realm.Realm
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
import server.ApiServer
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.FinishActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PauseActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProgressActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SplashActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.TrainingActivity
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import telnevex.chestworkout.pushupsapp.pushups.worker.SyncWorker
import java.time.Duration
import java.util.Date
import java.util.concurrent.Executors

/** The signed-in jobs against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignedInJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var realm: Realm

    @Before
    fun host() {
        server = ServerInput.start()
        Screens.startHost()
        // Both prefs are written before any activity starts, so every screen reads them as set.
        PrefUtils.setPrefFirstOpen(app, 0)
        PrefUtils.setPrefExplanationOpen(app, true)
        realm = Realm.getDefaultInstance()
    }

    @After
    fun stop() {
        realm.close()
        server.stop()
    }

    /**
     * Looked up by the id kept in shared prefs, so it follows sign-in and sign-out.
     */
    private fun user() = RealmDaoFactory.userDao(realm).getUserById(UserUtils.getCurrentUserId(app))

    /**
     * idleFor moves the looper's clock forward and runs the posts that come due. Screens.settle
     * only idles with real sleeps between passes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun signInWithGoogleRegistersUploadsGuestHistoryAndOpensMainSignedIn() {
        // The guest did the initial test and day 1, as the guest code stores them.
        val guest = RealmDaoFactory.userDao(realm).getUserById(0)
        RealmDaoFactory.historyDao(realm).createForTest(6)
        RealmDaoFactory.userDao(realm).setInitialCount(guest, 6)
        val set = TrainingSetFactory.get(6, 1)
        // Puts day 1 and its total on the guest, as finishing that day does for a guest.
        RealmDaoFactory.userDao(realm).updateGuestForSet(guest, 1, set.total)
        RealmDaoFactory.historyDao(realm).createForSet(6, 1, set, Date())

        val signIn = Screens.launch<SignInActivity>(SignInActivity.getIntent(app, 0))
        val button = signIn.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0)
        // Google's activity answers: first a cancelled sign-in, then an account with an ID token.
        button.performClick()
        // Takes the activity the click started for a result, so receiveResult can answer its
        // request.
        var google = shadowOf(signIn).nextStartedActivityForResult
        // A cancel carrying status 12501 must show the error view, and its text must contain that
        // code.
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(12501)))
        assertEquals(View.VISIBLE, signIn.findViewById<View>(R.id.signInError).visibility)
        assertTrue(text(signIn, R.id.signInError).contains("12501"))

        // An account without an ID token: the server refuses it and the form comes back.
        button.performClick()
        google = shadowOf(signIn).nextStartedActivityForResult
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount",
            GoogleSignInAccount.zaa("""{"id":"1","expirationTime":"4102444800","obfuscatedIdentifier":"1","grantedScopes":["email"]}""")))
        // Waits up to 3 s for the form to return after the refused server call.
        Screens.settle(3000) { signIn.findViewById<View>(R.id.login_form).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, signIn.findViewById<View>(R.id.login_form).visibility)
        assertEquals(app.getString(R.string.sign_in_failed_try_later), text(signIn, R.id.signInError))

        button.performClick()
        google = shadowOf(signIn).nextStartedActivityForResult
        val account = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"${ServerInput.idToken("ann")}",
            "email":"ann@example.com","displayName":"ann","expirationTime":"4102444800",
            "obfuscatedIdentifier":"1","grantedScopes":["email","profile","openid"]}""")
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Drops any further queued starts of the Google activity, so nextStarted sees the app's
        // own next screen.
        while (shadowOf(app).peekNextStartedActivity()?.component?.className == google.intent.component!!.className) {
            shadowOf(app).nextStartedActivity
        }

        // 10 s leaves room for registering, uploading the guest's history and fetching the user.
        val next = Screens.nextStarted(10000)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so sign-in leaves nothing behind it
        // on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        // A non-zero id means a signed-in account, since the guest is 0.
        assertNotEquals(0, UserUtils.getCurrentUserId(app))
        assertTrue(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        // The server now holds the guest's day: its user is stored with the API token.
        assertEquals(set.total, user().total)
        // The initial count also came over from the guest's test row.
        assertEquals(6, user().initialCount)
        assertNotNull(user().token)
        assertNotNull(RealmDaoFactory.userSettingsDao(realm).getByUserId(user().id))
        val main = Screens.launch<MainActivity>(next)
        // "Day 2" is the English text; the home page shows the day after the one uploaded.
        assertEquals("Day 2", text(main, R.id.dayView))
    }

    @Test
    fun startUpSyncUploadsRowsRefreshesTheUserThenOpensMainOnce() {
        // The server holds the initial test, while day 1 exists only locally and has not been
        // uploaded.
        ServerInput.signIn(ServerInput.account("bob", ServerInput.row(History.TYPE_TEST, 0, 6, 0)))
        val set = TrainingSetFactory.get(6, 1)
        RealmDaoFactory.historyDao(realm).createForSet(6, 1, set, Date())

        Screens.launch<SplashActivity>(Screens.launcherIntent())
        val next = Screens.nextStarted(10000)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        assertEquals(set.total, user().total)
        // Day 2 shows that the server counted the uploaded day 1.
        assertEquals(2, user().currentDay)
        Screens.settle(1000)
        // After another second no other activity has started, so MainActivity opened only once.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun dailyLimitFollowsTheServersCountOfToday() {
        // The token is kept so the test can post today's rows directly, bypassing the app.
        val token = ServerInput.account("cy", ServerInput.row(History.TYPE_TEST, 0, 6, 0)).also { ServerInput.signIn(it) }.token!!
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        val start = main.findViewById<View>(R.id.startTrainingButtonView)
        val record = main.findViewById<View>(R.id.recordButtonView)

        start.performClick()
        // With no set today, the start button opens ProgressActivity.
        assertEquals(ProgressActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // Each row posted here counts as done today on the server. After one set the next start
        // goes through IntermediaryActivity.
        ServerInput.call("POST", "history/create", token, ServerInput.gson.toJson(ServerInput.row(History.TYPE_SET, 1, 6, 2, 3, 3, 2)))
        start.performClick()
        assertEquals(IntermediaryActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // With two sets today, the third start shows DialogPremiumFragment, whose text contains a
        // time with ":".
        ServerInput.call("POST", "history/create", token, ServerInput.gson.toJson(ServerInput.row(History.TYPE_SET, 2, 6, 3, 4, 4, 3)))
        start.performClick()
        Screens.settle(3000) { main.supportFragmentManager.findFragmentByTag("DialogPremiumFragment") != null }
        val premium = main.supportFragmentManager.findFragmentByTag("DialogPremiumFragment")!!
        assertTrue(premium.requireView().findViewById<TextView>(R.id.infoView).text.contains(":"))

        // One record today: the ad hop, and with no ad loaded here, the no-video notice.
        ServerInput.call("POST", "history/create", token, ServerInput.gson.toJson(ServerInput.row(History.TYPE_SINGLE, 0, 0, 12)))
        // With one record today on the server, the record button asks first. Accepting leads to
        // the hop, and with no ad loaded the notice follows.
        record.performClick()
        Screens.settle(3000) { main.supportFragmentManager.findFragmentByTag("DialogYesNoFragment") != null }
        main.supportFragmentManager.findFragmentByTag("DialogYesNoFragment")!!.requireView()
            .findViewById<View>(R.id.premiumButtonView).performClick()
        Screens.settle(500)
        val notice = main.supportFragmentManager.findFragmentByTag("DialogCustomViewFragment")!!
        assertEquals(app.getString(R.string.no_video_available),
            notice.requireView().findViewById<TextView>(R.id.infoView).text.toString())
    }

    @Test
    fun initialTestSignedInUploadsTheCountAndShowsThePlan() {
        ServerInput.signIn(ServerInput.account("dee"))
        // MODE_MAX is the initial test. Six taps, each followed by 1.3 s of looper time, give a
        // count of 6.
        val record = Screens.launch<RecordActivity>(RecordActivity.getIntent(app, RecordActivity.MODE_MAX))
        repeat(6) {
            record.findViewById<View>(R.id.pushupsLeftView).performClick()
            idle(1300)
        }
        record.findViewById<View>(R.id.finishView).performClick()
        val progress = Screens.launch<ProgressActivity>(Screens.nextStarted()!!)
        // Waits until the row is uploaded and the refreshed user carries initialCount 6. The extra
        // settle lets the list bind.
        Screens.settle(5000) { RealmDaoFactory.historyDao(realm).toSync().isEmpty() && user().initialCount == 6 }
        Screens.settle(300)
        assertEquals(6, user().initialCount)
        assertTrue(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        // For count 6 the plan list holds 21 items.
        assertEquals(21, progress.findViewById<RecyclerView>(R.id.progressRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun trainingDaySignedInFinishesWithTheServersTotalsAndAdjusts() {
        // Four days done on the four days before today: today's day 5 makes five in a row.
        val rows = arrayOf(ServerInput.row(History.TYPE_TEST, 0, 6, 0, daysAgo = 5)) +
            (1..4).map { d -> TrainingSetFactory.get(6, d).let { ServerInput.row(History.TYPE_SET, d, 6, it.p1, it.p2, it.p3, it.p4, 5 - d) } }
        ServerInput.signIn(ServerInput.account("eve", *rows))
        val before = user().total

        // The plan after day 1 comes from history/sets: day 4 done, then days 5 to 21.
        val progress = Screens.launch<ProgressActivity>(ProgressActivity.getIntent(app))
        // Waits until the list holds its 18 items.
        Screens.settle(3000) { progress.findViewById<RecyclerView>(R.id.progressRecyclerView).adapter!!.itemCount == 18 }
        val list = progress.findViewById<RecyclerView>(R.id.progressRecyclerView)
        // A RecyclerView creates no holders until it is laid out. Position 1 is the row after the
        // finished day 4, which is day 5.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val day = TrainingSetFactory.get(6, 5)
        var intent = Screens.nextStarted()!!
        // Each of the four rounds goes Pause, then Next, then Training. The round gets
        // getPushups(round) taps with 2 s of looper time each. The intent started after that is
        // the next pause, or FinishActivity after round 4.
        for (round in 1..4) {
            assertEquals(PauseActivity::class.java.name, intent.component!!.className)
            val pause = Screens.launch<PauseActivity>(intent)
            pause.findViewById<Button>(R.id.nextButtonView).performClick()
            val training = Screens.launch<TrainingActivity>(Screens.nextStarted()!!)
            repeat(day.getPushups(round)) {
                training.findViewById<View>(R.id.pushupsLeftView).performClick()
                idle(2000)
            }
            intent = Screens.nextStarted()!!
        }
        assertEquals(FinishActivity::class.java.name, intent.component!!.className)
        val finish = Screens.launch<FinishActivity>(intent)
        // Waits until the finish screen shows the server's total, the old total plus day 5.
        Screens.settle(5000) { text(finish, R.id.totalView) == (before + day.total).toString() }
        assertEquals((before + day.total).toString(), text(finish, R.id.totalView))
        assertEquals(day.total.toString(), text(finish, R.id.justNowView))
        // The level title must be the one LevelHelper gives for the new total.
        assertEquals(app.getString(telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper(before + day.total).level), text(finish, R.id.levelView))
        // achievementsLast is a comma-separated list and must include "1" after the five days in a
        // row.
        assertTrue(user().achievementsLast.split(",").contains("1"))
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.achievementsView).visibility)

        // Harder: the server takes the new count and the screen confirms.
        finish.findViewById<View>(R.id.changeTrainingView).performClick()
        finish.supportFragmentManager.findFragmentByTag("DialogCustomViewFragment")!!
            .requireView().findViewById<View>(R.id.premiumButtonView).performClick()
        Screens.settle(5000) { finish.supportFragmentManager.findFragmentByTag("DialogInfoFragment") != null }
        assertNotNull(finish.supportFragmentManager.findFragmentByTag("DialogInfoFragment"))
        assertEquals(7, user().initialCount)
        assertEquals(6, user().currentDay)
    }

    @Test
    fun recordSignedInUploadsAndShowsTheServersRecord() {
        ServerInput.signIn(ServerInput.account("fay", ServerInput.row(History.TYPE_TEST, 0, 6, 0)))
        // With a row still to upload, the record button syncs first and then opens the record screen.
        RealmDaoFactory.historyDao(realm).createForTest(6)
        Screens.launch<MainActivity>(Intent(app, MainActivity::class.java)).findViewById<View>(R.id.recordButtonView).performClick()
        // The record button opens RecordActivity only after the queued row has been uploaded.
        assertEquals(RecordActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        assertTrue(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        // A fresh RecordActivity is launched in record mode for the ten taps.
        val record = Screens.launch<RecordActivity>(RecordActivity.getIntent(app, RecordActivity.MODE_RECORD))
        repeat(10) {
            record.findViewById<View>(R.id.pushupsLeftView).performClick()
            idle(1300)
        }
        record.findViewById<View>(R.id.finishView).performClick()
        val finish = Screens.launch<FinishActivity>(Screens.nextStarted()!!)
        // Waits for the server's record of 10 to reach the local user.
        Screens.settle(5000) { user().record == 10 }
        Screens.settle(300)
        assertEquals(10, user().record)
        assertEquals("10", text(finish, R.id.totalView))
        // The achievements after this record are "9,10".
        assertEquals("9,10", user().achievementsLast)
        // After a record, the option to change the training is hidden.
        assertEquals(View.GONE, finish.findViewById<View>(R.id.changeTrainingView).visibility)
    }

    @Test
    fun backgroundSyncSendsTheSettingsOrSucceedsAtOnceForTheGuest() {
        // The app queues the work; WorkManager does not start it under Robolectric here, so the
        // test runs the queued worker with the same input, as WorkManager would.
        fun run(): ListenableWorker.Result {
            // Queues the job the way the app does. The queued work must then be ENQUEUED under the
            // unique name "1_" + TAG. It is cancelled so WorkManager cannot start it too. A
            // SyncWorker built with the same id, extras and tags then runs doWork on this thread.
            SyncWorker.runJobImmediately(app, SyncWorker.SYNC_SETTINGS_SEND)
            Screens.settle(500)
            val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("1_" + SyncWorker.TAG).get().last()
            // last() takes the newest WorkInfo if the name has several.
            assertEquals(WorkInfo.State.ENQUEUED, info.state)
            WorkManager.getInstance(app).cancelUniqueWork("1_" + SyncWorker.TAG)
            return SyncWorker(app, WorkerParameters(info.id, SyncWorker.getExtra(SyncWorker.SYNC_SETTINGS_SEND), info.tags,
                WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
                WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
                ProgressUpdater { _, _, _ -> SettableFuture.create() },
                ForegroundUpdater { _, _, _ -> SettableFuture.create() })).doWork()
        }
        // As the guest, the worker succeeds with nothing to send.
        assertEquals(ListenableWorker.Result.success(), run())

        val user = ServerInput.account("gus")
        val id = ServerInput.signIn(user)
        // The timeout 42 is saved locally, so the worker has a changed value to send.
        val settings = RealmDaoFactory.userSettingsDao(realm).getOneToSync(id)!!.also { it.timeout = 42 }
        RealmDaoFactory.userSettingsDao(realm).createOrUpdate(user(), settings)
        assertEquals(ListenableWorker.Result.success(), run())
        // The value is read back from the server, so the check covers the upload itself and not
        // just the local copy.
        val sent = ServerInput.gson.fromJson(ServerInput.call("GET", "user-settings/view", user.token!!), UserSettings::class.java)
        assertEquals(42, sent.timeout)
        // A successful send keeps the user signed in.
        assertEquals(id, UserUtils.getCurrentUserId(app))
    }

    @Test
    fun serverUnreachableTakesTheErrorBranches() {
        ServerInput.signIn(ServerInput.account("hal", ServerInput.row(History.TYPE_TEST, 0, 6, 0)))
        RealmDaoFactory.historyDao(realm).createForSet(6, 1, TrainingSetFactory.get(6, 1), Date())
        // The server is stopped while a day 1 row is still waiting to upload.
        server.stop()

        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.startTrainingButtonView).performClick()
        // The start button tries to sync first. The failure shows the try-later toast, disables
        // the button, keeps the row queued and starts no activity.
        Screens.settle(3000) { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.there_is_a_problem_try_later), ShadowToast.getTextOfLatestToast())
        assertFalse(main.findViewById<View>(R.id.startTrainingButtonView).isEnabled)
        assertFalse(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
