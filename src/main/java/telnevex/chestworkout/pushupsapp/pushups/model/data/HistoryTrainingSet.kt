/*
 * Gson model of a history entry with four integer fields and a day, all defaulting to 0, and
 * declared open so other classes can extend it.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class HistoryTrainingSet(
    @Expose
    @SerializedName("p1")
    val p1: Int = 0,
    @Expose
    @SerializedName("p2")
    val p2: Int = 0,
    @Expose
    @SerializedName("p3")
    val p3: Int = 0,
    @Expose
    @SerializedName("p4")
    val p4: Int = 0,
    @Expose
    @SerializedName("day")
    val day: Int = 0
)
