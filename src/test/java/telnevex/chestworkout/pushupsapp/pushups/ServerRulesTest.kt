/*
 * Checks the HTTP-facing rules of the signed-in code. These are the headers that services from
 * ServiceGenerator send, the date text that DateTimeSerializer gives Gson, and how
 * SyncUtils.sendUserSettings treats a failed call against a 401. It also checks the order of
 * states that saveOnServer and getUser emit. Before each test a fresh ApiServer starts and its URL
 * is set in api.base.url. Only then does the host reset run and a Realm open. After the test, that
 * Realm is closed and the server stopped.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.os.Build
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.api.SyncUtils
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel.STATE
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SignInActivityViewModel
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Date
import java.util.TimeZone

/** The rules the signed-in jobs rest on: headers, dates, the 401 branch, and the upload order. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {

    /**
     * Read once when the test instance is built; Robolectric creates the application before that.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var realm: Realm

    @Before
    fun host() {
        // The server starts first, so api.base.url is already set when the host reset runs and
        // before any service is built.
        server = ServerInput.start()
        Screens.startHost()
        realm = Realm.getDefaultInstance()
    }

    @After
    fun stop() {
        realm.close()
        server.stop()
    }

    @Test
    fun servicesSendTheTokenUserAgentAndZoneHeaders() {
        val seen = ArrayList<Map<String, String?>>()
        // Port 0 takes any free loopback port. The handler records three headers for each request
        // and answers with the body true.
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { ex ->
            seen.add(listOf("Authorization", "User-Agent", "TZ").associateWith { ex.requestHeaders.getFirst(it) })
            // A length of 4 matches the four bytes of "true".
            ex.sendResponseHeaders(200, 4); ex.responseBody.write("true".toByteArray()); ex.close()
        }
        http.start()
        // Services built after this call send their requests to the recording server.
        System.setProperty("api.base.url", "http://127.0.0.1:${http.address.port}/v2/")
        ServiceGenerator.createService(FitAppsService::class.java, "abc").deleteUser().execute()
        // With an empty token, the second request must carry no Authorization header.
        ServiceGenerator.createService(FitAppsService::class.java, "").deleteUser().execute()
        http.stop(0)

        assertEquals("Bearer abc", seen[0]["Authorization"])
        assertEquals(Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE,
            seen[0]["User-Agent"])
        // TZ is the current offset in whole hours, cut off by integer division. A zone 5:30 ahead
        // (19,800,000 ms) gives "5".
        assertEquals((TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000).toString(), seen[0]["TZ"])
        assertNull(seen[1]["Authorization"])
    }

    @Test
    fun datesTravelAsIsoTextWithOffsetBothWays() {
        // The same instant is written in UTC and then read back from text with a +0200 offset.
        // Both must give the same epoch millis, so the offset counts in both directions.
        val h = History().also { it.date = Date(1589758200000L) }
        assertTrue(ServerInput.gson.toJson(h).contains("\"date\":\"2020-05-17T23:30:00+0000\""))
        val back = ServerInput.gson.fromJson("""{"date":"2020-05-18T01:30:00+0200"}""", History::class.java)
        assertEquals(1589758200000L, back.date!!.time)
    }

    @Test
    fun settingsSendResetsToTheGuestOnlyOn401() {
        // Registers the account and stores it as the current user. Sending with its real token
        // succeeds.
        val id = ServerInput.signIn(ServerInput.account("ivy"))
        assertTrue(SyncUtils.sendUserSettings(app, ServiceGenerator.createService(FitAppsService::class.java,
            RealmDaoFactory.userDao(realm).getUserById(id).token)))

        // With the server down the call gets no response. It returns false, but the current user
        // stays signed in.
        server.stop()
        assertFalse(SyncUtils.sendUserSettings(app, ServiceGenerator.createService(FitAppsService::class.java, "x")))
        assertEquals(id, UserUtils.getCurrentUserId(app))

        // A fresh server knows no token "x". Its reply takes the branch that resets the current
        // user to the guest, id 0.
        server = ServerInput.start()
        assertFalse(SyncUtils.sendUserSettings(app, ServiceGenerator.createService(FitAppsService::class.java, "x")))
        assertEquals(0, UserUtils.getCurrentUserId(app))
    }

    /**
     * Collects every state emitted until DONE, or for up to 3 s. The observer stays attached after
     * the method returns.
     */
    private fun states(live: androidx.lifecycle.LiveData<STATE>): List<STATE> {
        val states = ArrayList<STATE>()
        live.observeForever { states.add(it) }
        // Without a DONE the whole 3 s pass, so runs that end in ERROR take that long.
        Screens.settle(3000) { states.lastOrNull() == STATE.DONE }
        return states
    }

    @Test
    fun saveOnServerUploadsOldestFirstMarksEachThenRefreshesTheUser() {
        ServerInput.signIn(ServerInput.account("joe"))
        val set = TrainingSetFactory.get(6, 1)
        // Test first, then day 1: uploaded the other way round the plan would stay at day 1.
        RealmDaoFactory.historyDao(realm).createForTest(6)
        RealmDaoFactory.historyDao(realm).createForSet(6, 1, set, Date())

        // SAVING while rows are sent, LOADING while the user is fetched again, then DONE.
        assertEquals(listOf(STATE.SAVING, STATE.LOADING, STATE.DONE), states(BaseViewModel(app).saveOnServer()))
        assertTrue(RealmDaoFactory.historyDao(realm).toSync().isEmpty())
        val user = RealmDaoFactory.userDao(realm).getUserById(UserUtils.getCurrentUserId(app))
        // currentDay 2 and the day 1 total come from the server's copy of the user after the
        // upload.
        assertEquals(2, user.currentDay)
        assertEquals(set.total, user.total)

        // Unreachable: one ERROR each, the loop is left, and the rows stay unsynced.
        RealmDaoFactory.historyDao(realm).createForSet(6, 2, TrainingSetFactory.get(6, 2), Date())
        server.stop()
        // With the server stopped: SAVING, then ERROR, and no LOADING, since the upload loop is
        // left at the first failure.
        assertEquals(listOf(STATE.SAVING, STATE.ERROR), states(BaseViewModel(app).saveOnServer()))
        // The sign-in view model's variant, called for a user with isNew set to 1, emits only
        // ERROR. copyFromRealm gives an unmanaged copy, so isNew can be set outside a Realm
        // transaction.
        assertEquals(listOf(STATE.ERROR), states(SignInActivityViewModel(app).saveOnServer(realm.copyFromRealm(user).also { it.isNew = 1 })))
        // The day 2 row is still waiting to upload.
        assertEquals(1, RealmDaoFactory.historyDao(realm).toSync().size)
        // The user refresh alone fails with ERROR and no DONE after it.
        val refresh = ArrayList<STATE?>()
        // getUser on its own: LOADING then ERROR. Since DONE never comes, the settle uses its full
        // second.
        BaseViewModel(app).getUser().observeForever { refresh.add(it) }
        Screens.settle(1000) { refresh.lastOrNull() == STATE.DONE }
        assertEquals(listOf(STATE.LOADING, STATE.ERROR), refresh)
    }
}
