package telnevex.chestworkout.pushupsapp.pushups

import com.google.gson.GsonBuilder
import io.realm.Realm
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.RuntimeEnvironment
import server.ApiServer
import telnevex.chestworkout.pushupsapp.pushups.api.DateTimeSerializer
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import java.util.Base64
import java.util.Date
import java.util.TimeZone

/**
 * A test's own input for the server stand-in: starts it and points the app at it, registers
 * accounts and posts their history over HTTP as the app would, and stores a signed-in user the
 * way SignInActivityViewModel leaves it.
 */
object ServerInput {

    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
        .registerTypeHierarchyAdapter(Date::class.java, DateTimeSerializer()).create()

    /**
     * This sets api.base.url, which call reads, as do services created afterwards. A restarted
     * server is pointed at again the same way.
     */
    fun start(): ApiServer = ApiServer().start().also { System.setProperty("api.base.url", it.baseUrl) }

    /** A Google ID token (a JWT) for the account [sub]; nothing here checks its signature. */
    fun idToken(sub: String): String {
        // Parts are URL-safe base64 without padding, as JWT parts are. The third part is not a
        // real signature.
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"RS256"}""".toByteArray()) + "." +
            enc.encodeToString("""{"sub":"$sub","name":"$sub","email":"$sub@example.com"}""".toByteArray()) + ".sig"
    }

    /** Registers [sub], posts [rows], and hands back the account's user as it then stands, with a token. */
    fun account(sub: String, vararg rows: History): User {
        val service = ServiceGenerator.createService(FitAppsService::class.java, "")
        // The first register gives the token to post with. The second returns the user with the
        // posted rows applied.
        val token = service.register(idToken(sub)).execute().body()!!.token!!
        // Rows are posted in the order given.
        rows.forEach { call("POST", "history/create", token, gson.toJson(it)) }
        return service.register(idToken(sub)).execute().body()!!
    }

    fun call(method: String, path: String, token: String, json: String? = null): String {
        // A null body suits GET, since OkHttp refuses a body on GET.
        val body = json?.let { RequestBody.create(MediaType.get("application/json"), it) }
        val request = Request.Builder().url(System.getProperty("api.base.url") + path)
            .header("Authorization", "Bearer $token").method(method, body).build()
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /** A history row as the app writes it: [daysAgo] days back from now, in this zone. */
    fun row(type: Int, day: Int, initialCount: Int, p1: Int, p2: Int = 0, p3: Int = 0, p4: Int = 0, daysAgo: Int = 0) =
        History().also {
            it.type = type
            it.currentDay = day
            it.initialCount = initialCount
            it.p1 = p1; it.p2 = p2; it.p3 = p3; it.p4 = p4
            // Days are whole 86 400 000 ms steps, so daysAgo 5 is 432 000 000 ms back. Across a
            // clock change that is not the same wall-clock time.
            it.date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
            // This is the zone's offset at that instant in seconds: +0200 gives 7200.
            it.timezone = TimeZone.getDefault().getOffset(it.date!!.time) / 1000
        }

    /** Stores [user] with default settings as the current user; returns its local id. */
    fun signIn(user: User): Int {
        val realm = Realm.getDefaultInstance()
        // The id handed back is the stored copy's, which then becomes the current user.
        val stored = RealmDaoFactory.userDao(realm).createOrUpdate(user)
        RealmDaoFactory.userSettingsDao(realm).createOrUpdate(stored, UserSettings())
        realm.close()
        UserUtils.setCurrentUserId(RuntimeEnvironment.getApplication(), stored.id)
        return stored.id
    }
}
