/*
 * Gson model of a profile in which the total_month and days_in_row keys map to camelCase
 * properties, and every parameter has a default: null for the nullable fields, 0 for the integers.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Profile(
    @Expose
    val name: String? = null,
    @Expose
    val picture: String? = null,
    @Expose
    val total: Int = 0,
    @Expose
    @SerializedName("total_month")
    val totalMonth: Int = 0,
    @Expose
    val history: List<ProfileHistory>? = null,
    @Expose
    @SerializedName("days_in_row")
    val daysInRow: Int = 0,
    @Expose
    val achievements: String? = null
)
