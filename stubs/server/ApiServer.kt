// Stand-in for the app's API server (ServiceGenerator.API_BASE_URL, the 15 endpoints of
// api/FitAppsService.kt), which cannot be had here. An HTTP server on a loopback port that keeps
// everything in memory: accounts (one per Google ID token, each with its API tokens, history rows,
// settings and purchases), and answers from them. JSON goes through Gson set up as ServiceGenerator
// sets it (Expose-only fields, the app's DateTimeSerializer), in the app's own model classes.
// Callers are known by "Authorization: Bearer <token>" (AuthenticationInterceptor); an unknown or
// missing token gets 401. start() binds a free port; baseUrl is what api.base.url should hold.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.Date
import java.util.UUID
import telnevex.chestworkout.pushupsapp.pushups.api.DateTimeSerializer
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.CategoryFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.HistoryTrainingSet
import telnevex.chestworkout.pushupsapp.pushups.model.data.Limit
import telnevex.chestworkout.pushupsapp.pushups.model.data.Profile
import telnevex.chestworkout.pushupsapp.pushups.model.data.ProfileHistory
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class ApiServer {

    private class Account(val id: Int, val name: String, val picture: String) {
        val history = ArrayList<History>()
        var settings = UserSettings()
        val purchases = ArrayList<Map<String, String>>()
    }

    private class Reply(val code: Int, val body: Any?)

    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeHierarchyAdapter(Date::class.java, DateTimeSerializer())
        .create()

    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, Account>()
    private var nextId = 1
    private lateinit var http: HttpServer

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/v2/"

    fun start(): ApiServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/v2/") { exchange -> handle(exchange) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            Reply(400, null)
        }
        val bytes = if (reply.body == null) ByteArray(0) else gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path.removePrefix("/v2/")
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val caller = tokens[(exchange.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer ")]
        val route = exchange.requestMethod + " " + path

        // Calls the app makes without a token.
        when (route) {
            "GET site/register" -> return register(query["token"] ?: "")
            "GET user/profile" -> return accounts.values.firstOrNull { it.id == query["id"]?.toInt() }
                ?.let { Reply(200, profile(it)) } ?: Reply(404, null)
            "GET rating/top" -> return Reply(200, monthRatings(caller))
            "GET rating/days-top" -> return Reply(200, daysRatings(caller))
        }
        val me = caller ?: return Reply(401, null)
        return when (route) {
            "GET user/view" -> Reply(200, userOf(me))
            "GET user-settings/view" -> Reply(200, me.settings)
            "PUT user-settings/update" -> {
                me.settings = gson.fromJson(body, UserSettings::class.java)
                Reply(200, me.settings)
            }
            "POST user/delete" -> {
                accounts.values.remove(me)
                tokens.values.removeAll { it == me }
                Reply(200, true)
            }
            "POST subscription/create" -> {
                me.purchases.add(query)
                Reply(200, 1)
            }
            "POST history/create" -> {
                me.history.add(gson.fromJson(body, History::class.java))
                Reply(200, null)
            }
            "GET history" -> {
                val start = LocalDate.parse(query["start"])
                val end = LocalDate.parse(query["end"])
                Reply(200, me.history.filter { it.type != History.TYPE_TEST && localDate(it) in start..end }
                    .sortedByDescending { it.date })
            }
            "GET history/sets" -> Reply(200, me.history.lastOrNull { it.type == History.TYPE_SET }
                ?.let { listOf(HistoryTrainingSet(it.p1, it.p2, it.p3, it.p4, it.currentDay)) } ?: listOf<HistoryTrainingSet>())
            "GET rating/me" -> Reply(200, monthRatings(me))
            "GET rating/days-me" -> Reply(200, daysRatings(me))
            "GET user/count" -> {
                val type = query["type"]!!.toInt()
                val today = today(me)
                val count = me.history.count { it.type == type && localDate(it) == today }
                val midnight = today.plusDays(1).atStartOfDay().toInstant(ZoneOffset.ofTotalSeconds(offset(me)))
                Reply(200, Limit(count, Duration.between(Instant.now(), midnight).seconds.toInt()))
            }
            else -> Reply(404, null)
        }
    }

    /** One account per Google account: the ID token's subject, or the whole token when it is no JWT. */
    private fun register(idToken: String): Reply {
        if (idToken.isEmpty()) return Reply(400, null)
        val claims = try {
            JsonParser().parse(String(Base64.getUrlDecoder().decode(idToken.split(".")[1]))).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
        val key = claims.get("sub")?.asString ?: idToken
        val isNew = !accounts.containsKey(key)
        val account = accounts.getOrPut(key) {
            val id = nextId++
            Account(id, (claims.get("name") ?: claims.get("email"))?.asString ?: "user$id",
                claims.get("picture")?.asString ?: "")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return Reply(200, userOf(account).also {
            it.token = token
            it.isNew = if (isNew) 1 else 0
        })
    }

    // Days are the user's own: each row's date moved by the offset it was written with.
    private fun localDate(h: History): LocalDate =
        (h.date ?: Date(0)).toInstant().atOffset(ZoneOffset.ofTotalSeconds(h.timezone)).toLocalDate()

    private fun offset(a: Account): Int = a.history.lastOrNull()?.timezone ?: 0

    private fun today(a: Account): LocalDate = Instant.now().atOffset(ZoneOffset.ofTotalSeconds(offset(a))).toLocalDate()

    private fun trainingDays(rows: List<History>): List<LocalDate> =
        rows.filter { it.type != History.TYPE_TEST }.map { localDate(it) }.distinct().sorted()

    /** Days in a row up to today (or up to yesterday, while today may still come). */
    private fun daysInRow(a: Account, rows: List<History> = a.history): Int {
        val days = trainingDays(rows).toSet()
        var day = today(a)
        if (day !in days) day = day.minusDays(1)
        var n = 0
        while (day in days) {
            n++
            day = day.minusDays(1)
        }
        return n
    }

    private fun longestRun(rows: List<History>): Int {
        var best = 0
        var run = 0
        var last: LocalDate? = null
        for (day in trainingDays(rows)) {
            run = if (last != null && day == last.plusDays(1)) run + 1 else 1
            best = maxOf(best, run)
            last = day
        }
        return best
    }

    private fun monthTotal(a: Account, rows: List<History>, month: LocalDate): Int =
        rows.filter { localDate(it).withDayOfMonth(1) == month }.sumOf { it.pushups }

    /** The user as the guest code keeps it locally, replayed over the rows in upload order. */
    private fun userOf(a: Account, rows: List<History> = a.history): User {
        val user = User()
        user.name = a.name
        user.picture = a.picture
        user.vip = if (a.purchases.isEmpty()) 0 else 1
        for (h in rows) {
            when (h.type) {
                // A test sets the count; the plan goes on from the day after the one it names
                // (day 0, the initial test, starts the plan at day 1).
                History.TYPE_TEST -> {
                    user.initialCount = h.initialCount
                    user.currentDay = h.currentDay + 1
                }
                History.TYPE_SET -> if (h.currentDay >= user.currentDay) user.currentDay = h.currentDay + 1
                History.TYPE_SINGLE -> if (h.p1 > user.record) {
                    user.record = h.p1
                    user.recordDate = h.date
                }
            }
            user.total += h.pushups
        }
        user.totalMonth = monthTotal(a, rows, today(a).withDayOfMonth(1))
        user.daysInARow = daysInRow(a, rows)
        val earned = achievements(a, rows)
        user.achievements = earned.joinToString(",")
        user.achievementsLast = (earned - achievements(a, rows.dropLast(1)).toSet()).joinToString(",")
        return user
    }

    /** Ids from AchievementFactory whose threshold is reached: best run, record, total, best place. */
    private fun achievements(a: Account, rows: List<History>): List<Int> {
        val record = rows.filter { it.type == History.TYPE_SINGLE }.maxOfOrNull { it.p1 } ?: 0
        val thisMonth = LocalDate.now().withDayOfMonth(1)
        val bestPlace = rows.map { localDate(it).withDayOfMonth(1) }.distinct().filter { it < thisMonth }
            .mapNotNull { month -> monthRanking(month).indexOf(a).takeIf { it >= 0 }?.plus(1) }.minOrNull()
        val reached = mapOf(1 to longestRun(rows), 2 to record, 3 to rows.sumOf { it.pushups })
        return CategoryFactory.getAll().flatMap { AchievementFactory.getByCategory(it) }.filter {
            if (it.categoryId == 4) bestPlace != null && bestPlace <= it.quantity else (reached[it.categoryId] ?: 0) >= it.quantity
        }.map { it.id }
    }

    private fun monthRanking(month: LocalDate): List<Account> =
        accounts.values.filter { monthTotal(it, it.history, month) > 0 }
            .sortedWith(compareByDescending<Account> { monthTotal(it, it.history, month) }.thenBy { it.id })

    private fun rating(a: Account, me: Account?, month: LocalDate, place: Int, pushups: Int, days: Int, type: Int) =
        Rating(month.monthValue, month.year, a.id, if (a == me) 1 else 0, days, place, pushups, type, a.name,
            a.picture, if (a.purchases.isEmpty()) 0 else 1)

    /** This month's top ten (and the caller's own place below them), then last month's top three. */
    private fun monthRatings(me: Account?): List<Rating> {
        val month = LocalDate.now().withDayOfMonth(1)
        val last = month.minusMonths(1)
        val ranking = monthRanking(month)
        val result = ArrayList<Rating>()
        ranking.forEachIndexed { i, a ->
            if (i < 10) result.add(rating(a, me, month, i + 1, monthTotal(a, a.history, month), daysInRow(a), Rating.TYPE_TOP))
            else if (a == me) result.add(rating(a, me, month, i + 1, monthTotal(a, a.history, month), daysInRow(a), Rating.TYPE_ME))
        }
        val past = monthRanking(last).take(3).mapIndexed { i, a ->
            rating(a, me, last, i + 1, monthTotal(a, a.history, last), daysInRow(a), Rating.TYPE_PAST)
        }
        return result + past
    }

    /** Accounts by days in a row: the top ten, and the caller's own place below them. */
    private fun daysRatings(me: Account?): List<Rating> {
        val month = LocalDate.now().withDayOfMonth(1)
        return accounts.values.filter { daysInRow(it) > 0 }
            .sortedWith(compareByDescending<Account> { daysInRow(it) }.thenBy { it.id })
            .mapIndexedNotNull { i, a ->
                if (i < 10 || a == me) rating(a, me, month, i + 1, monthTotal(a, a.history, month), daysInRow(a),
                    if (i < 10) Rating.TYPE_TOP else Rating.TYPE_ME) else null
            }
    }

    private fun profile(a: Account): Profile {
        val user = userOf(a)
        return Profile(a.name, a.picture, user.total, user.totalMonth,
            a.history.filter { it.type != History.TYPE_TEST }.sortedByDescending { it.date }
                .map { ProfileHistory(it.date, it.pushups, it.type) },
            user.daysInARow, user.achievements)
    }
}
