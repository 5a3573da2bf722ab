/*
 * Holds a category id and a resource name, and resolves that name to localized string text when it
 * is displayed.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import android.content.Context

class AchievementCategory(var id: Int, name: String) {

    var name: String = ""

    init {
        this.name = name
    }

    fun getName(context: Context): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return context.getString(id)
    }
}
