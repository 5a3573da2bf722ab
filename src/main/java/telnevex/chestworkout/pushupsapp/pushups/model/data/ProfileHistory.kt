/*
 * Gson model of one dated history record with a pushup count and a type.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import com.google.gson.annotations.Expose

import java.util.Date

data class ProfileHistory(
    @Expose
    val date: Date? = null,
    @Expose
    val pushups: Int = 0,
    @Expose
    val type: Int = 0
)
