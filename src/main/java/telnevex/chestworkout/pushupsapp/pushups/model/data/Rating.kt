/*
 * Gson model of one rating row whose eleven fields are all required constructor parameters without
 * defaults, each bound to a JSON key through SerializedName.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Rating(
    @Expose
    @SerializedName("month")
    val month: Int,
    @Expose
    @SerializedName("year")
    val year: Int,
    @Expose
    @SerializedName("user_id")
    val userId: Int,
    @Expose
    @SerializedName("me")
    val me: Int,
    @Expose
    @SerializedName("max_days_in_row")
    val maxDaysInRow: Int,
    @Expose
    @SerializedName("place")
    val place: Int,
    @Expose
    @SerializedName("pushups")
    val pushups: Int,
    @Expose
    @SerializedName("type")
    val type: Int,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("picture")
    val picture: String,
    @Expose
    @SerializedName("vip")
    val vip: Int
) {


    /**
     * Three distinct integer constants, 0, 1 and 2, and nothing in this class compares them with
     * the type field.
     */
    companion object {
        const val TYPE_TOP = 0
        const val TYPE_ME = 1
        const val TYPE_PAST = 2
    }
}
