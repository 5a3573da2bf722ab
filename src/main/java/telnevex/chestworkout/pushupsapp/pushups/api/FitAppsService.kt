/*
 * Retrofit interface declaring the REST endpoints for registration, user data and settings,
 * training history, subscriptions, ratings and counts. Paths are relative to the base URL in
 * ServiceGenerator, and bodies and responses go through its Gson, which only reads and writes
 * fields marked with @Expose. Implementations come from ServiceGenerator.createService, which adds
 * the auth, user-agent and time-zone headers to every call.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import telnevex.chestworkout.pushupsapp.pushups.model.data.HistoryTrainingSet
import telnevex.chestworkout.pushupsapp.pushups.model.data.Limit
import telnevex.chestworkout.pushupsapp.pushups.model.data.Profile
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Suspend methods return the parsed body directly and throw on failure; the Call methods must be
 * executed by the caller, who then checks the response code. Both updateUserSettings variants hit
 * the same endpoint; updateUserSettingsCall is the blocking form used from SyncUtils.
 */
interface FitAppsService {
    /**
     * The token travels as a query parameter, not as a header, and the User is parsed once the
     * caller executes the Call.
     */
    @GET("site/register")
    fun register(@Query("token") token: String): Call<User>

    @GET("user/view")
    suspend fun getUser(): User

    @GET("user-settings/view")
    suspend fun getSettings(): UserSettings

    @POST("user/delete")
    fun deleteUser(): Call<Boolean>

    @PUT("user-settings/update")
    fun updateUserSettingsCall(@Body settings: UserSettings): Call<UserSettings>

    @PUT("user-settings/update")
    suspend fun updateUserSettings(@Body settings: UserSettings): UserSettings

    /**
     * All five values go as query parameters rather than a body, and the reply body is parsed as a
     * bare Int.
     */
    @POST("subscription/create")
    suspend fun createSubscription(
        @Query("date") date: String,
        @Query("sku") sku: String,
        @Query("token") token: String,
        @Query("order") order: String,
        @Query("package") packageName: String
    ): Int

    /**
     * With no return type the response body is not read, but a non-2xx response still throws.
     */
    @POST("history/create")
    suspend fun createHistory(@Body history: History)

    /**
     * start and end are sent as plain strings, so their format is set by the caller.
     */
    @GET("history")
    suspend fun getHistory(@Query("start") start: String, @Query("end") end: String): List<History>

    @GET("history/sets")
    suspend fun getSets(): List<HistoryTrainingSet>

    @GET("rating/days-me")
    suspend fun daysMeRating(): List<Rating>

    @GET("rating/days-top")
    suspend fun daysTopRating(): List<Rating>

    @GET("rating/me")
    suspend fun meRating(): List<Rating>

    @GET("rating/top")
    suspend fun topRating(): List<Rating>

    @GET("user/profile")
    suspend fun userProfile(@Query("id") id: Int): Profile

    /**
     * type is sent as a query parameter and the reply is parsed into a Limit.
     */
    @GET("user/count")
    suspend fun count(@Query("type") type: Int): Limit
}
