/*
 * A single workout record stored in Realm, with four set counts (p1 to p4), a type, day, date and
 * timezone. Gson names for exposed fields are given in snake_case. setTrainingSet copies the
 * counts from a TrainingSet, and the two computed properties read them back as a total or as text.
 * getNextKey picks the next free id.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.realm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet

open class History : RealmObject() {

    @PrimaryKey var id = 0

    @Expose @SerializedName("initial_count")
    var initialCount: Int = 0

    @Expose @SerializedName("current_day")
    var currentDay: Int = 1

    @Expose var date: Date? = Date()

    @Expose var p1: Int = 0
    @Expose var p2: Int = 0
    @Expose var p3: Int = 0
    @Expose var p4: Int = 0

    @Expose var type: Int = 0

    @Expose var timezone: Int = 0

    var externalId: Int = 0

    fun setTrainingSet(set: TrainingSet) {
        p1 = set.p1
        p2 = set.p2
        p3 = set.p3
        p4 = set.p4
    }

    /**
     * Sum of the four sets, e.g. sets 10, 12, 8 and 15 give 45.
     */
    val pushups: Int
        get() = p1 + p2 + p3 + p4

    /**
     * Joins the sets with " - ", e.g. "10 - 12 - 8 - 15".
     */
    val trainingSet: String
        get() = p1.toString() + " - " + p2.toString() + " - " + p3.toString() + " - " + p4.toString()

    companion object {
        var TYPE_SET = 0
        var TYPE_TEST = -1
        var TYPE_SINGLE = 1

        // max("id") is null on an empty table, so the first key is 1; otherwise max plus one, e.g.
        // 7 gives 8.
        fun getNextKey(realm: Realm): Int =
            realm.where(History::class.java).max("id")?.toInt()?.let {
                it + 1
            } ?: 1
    }
}
