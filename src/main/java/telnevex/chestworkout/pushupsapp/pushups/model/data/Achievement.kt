/*
 * Resolves an achievement's display text from app resources, reading the name as a plurals
 * resource when quantity is positive and as a plain string otherwise.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

import android.content.Context

class Achievement(var id: Int, var quantity: Int, var name: String, var categoryId: Int) {

    fun getName(context: Context): String {
        val identifier =
            if (quantity > 0) {
                context.resources.getIdentifier(name, "plurals", context.packageName)
            } else {
                context.resources.getIdentifier(name, "string", context.packageName)
            }
        // With quantity 5, getQuantityString picks the plural form for 5 and also passes 5 as its
        // format argument.
        return if (quantity > 0) {
            context.resources.getQuantityString(identifier, quantity,quantity)
        } else {
            context.getString(identifier)
        }
    }
}
