/*
 * Pairs an id with an integer value in an immutable data class.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

data class AchievementCount(val id: Int, val value: Int)
