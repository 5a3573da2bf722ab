/*
 * Lists the four achievement categories with ids 1 to 4, which are the ids
 * AchievementFactory.getByCategory checks, each name being looked up later as a string resource.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

class CategoryFactory {

    companion object {

        fun getAll(): List<AchievementCategory> {
            val categories = mutableListOf<AchievementCategory>()
            categories.add(AchievementCategory(1, "pushups_days"))
            categories.add(AchievementCategory(2, "pushups_record"))
            categories.add(AchievementCategory(3, "pushups_total"))
            categories.add(AchievementCategory(4, "pushups_top"))
            return categories
        }
    }
}
