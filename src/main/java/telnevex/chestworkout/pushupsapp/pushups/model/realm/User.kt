/*
 * The user's profile and progress stored in Realm, with Gson-exposed fields for the token, name,
 * counts, records, achievements, vip and picture. Computed properties derive guest status, whether
 * the initial count is still missing, and progress through a 21-day cycle. Achievement fields hold
 * comma-separated ints that are parsed only when asked for. getNextKey gives ids from 1 upward.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.realm

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

import telnevex.chestworkout.pushupsapp.pushups.R

open class User : RealmObject() {

    @PrimaryKey var id = 0

    @Expose var token: String? = null

    @Expose var name: String? = null

    // The stored "guest" name is replaced by its localized string
    fun getName(context: Context?): String =
        (if (name == "guest") context?.getString(R.string.guest) else name)!!

    /**
     * Id 0 means guest; getNextKey never returns 0, so ids from it are never guests.
     */
    val isGuest: Boolean
        get() = id == 0

    @Expose @SerializedName("initial_count")
    var initialCount: Int = 0

    /**
     * An initialCount of 0 means no initial count has been recorded yet.
     */
    val needInit: Boolean
        get() = initialCount == 0


    @Expose @SerializedName("current_day")
    var currentDay = 1

    /**
     * Uses integer division: day 1 gives 0, day 11 gives 100*10/21 = 47, and day 22 gives 100.
     */
    val percent: Int
        get() = 100 * (currentDay - 1) / 21

    @Expose @SerializedName("days_in_row")
    var daysInARow = 0

    @Expose var record = 0
    @Expose var total = 0

    @Expose @SerializedName("total_month")
    var totalMonth = 0

    @Expose @SerializedName("record_date")
    var recordDate: Date? = null

    @Expose @SerializedName("is_new")
    var isNew = 0

    @Expose var achievements: String = ""
    /**
     * "3,5,9" becomes [3, 5, 9], and an empty string gives an empty list. A piece that is not a
     * number, such as one left by a trailing comma, throws NumberFormatException.
     */
    fun achievementsToList() : List<Int> = if (achievements.isEmpty()) arrayListOf() else achievements.split(",").map { it.toInt() }

    @Expose @SerializedName("achievements_last")
    var achievementsLast: String = ""
    fun achievementsLastToList() : List<Int> = if (achievementsLast.isEmpty()) arrayListOf() else achievementsLast.split(",").map { it.toInt() }

    @Expose @SerializedName("vip")
    var vip: Int = 0

    @Expose var picture: String = ""

    /**
     * True only for a guest (id 0) whose total is above zero.
     */
    val guestHadFirstTraining: Boolean
        get() = total > 0 && id == 0


    companion object {

        fun getNextKey(realm: Realm): Int =
            realm.where(User::class.java).max("id")?.toInt()?.let {
                it + 1
            } ?: 1
    }
}
