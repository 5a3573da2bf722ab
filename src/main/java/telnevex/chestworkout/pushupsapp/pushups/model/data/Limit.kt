/*
 * Gson model holding a count and a time, both defaulting to 0.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import com.google.gson.annotations.Expose

data class Limit(
    @Expose
    val count: Int = 0,
    @Expose
    val time: Int = 0
)
