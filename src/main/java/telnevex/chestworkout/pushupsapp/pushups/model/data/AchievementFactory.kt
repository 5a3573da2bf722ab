/*
 * Builds the fixed achievement list for a category by matching its id against four hard-coded
 * groups, each with rising quantity thresholds and ids unique across groups, 1 through 28. Any
 * other category id yields an empty list. Each call builds a new mutable list, so a caller that
 * changes it does not affect later calls.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.data

class AchievementFactory {

    companion object {

        fun getByCategory(category: AchievementCategory): List<Achievement> {
            val achievements = mutableListOf<Achievement>()
            // Category 1 reuses one plurals name for eight thresholds, and Achievement.getName
            // renders each with its own quantity, e.g. 21 through the plural form for 21.
            if (category.id == 1) {
                achievements.add(Achievement(1, 5, "i_days_in_a_row", 1))
                achievements.add(Achievement(2, 10, "i_days_in_a_row", 1))
                achievements.add(Achievement(3, 15, "i_days_in_a_row", 1))
                achievements.add(Achievement(4, 21, "i_days_in_a_row", 1))
                achievements.add(Achievement(5, 50, "i_days_in_a_row", 1))
                achievements.add(Achievement(6, 100, "i_days_in_a_row", 1))
                achievements.add(Achievement(7, 250, "i_days_in_a_row", 1))
                achievements.add(Achievement(8, 365, "i_days_in_a_row", 1))
            }

            if (category.id == 2) {
                achievements.add(Achievement(9, 5, "i_pushups", 2))
                achievements.add(Achievement(10, 10, "i_pushups", 2))
                achievements.add(Achievement(11, 20, "i_pushups", 2))
                achievements.add(Achievement(12, 50, "i_pushups", 2))
                achievements.add(Achievement(13, 75, "i_pushups", 2))
                achievements.add(Achievement(14, 100, "i_pushups", 2))
                achievements.add(Achievement(15, 150, "i_pushups", 2))
                achievements.add(Achievement(16, 200, "i_pushups", 2))
            }

            // Category 3 shares the name i_pushups with category 2 but has larger thresholds, so
            // the two groups differ only by quantity, id and categoryId.
            if (category.id == 3) {
                achievements.add(Achievement(17, 25, "i_pushups", 3))
                achievements.add(Achievement(18, 50, "i_pushups", 3))
                achievements.add(Achievement(19, 100, "i_pushups", 3))
                achievements.add(Achievement(20, 500, "i_pushups", 3))
                achievements.add(Achievement(21, 1000, "i_pushups", 3))
                achievements.add(Achievement(22, 5000, "i_pushups", 3))
                achievements.add(Achievement(23, 10000, "i_pushups", 3))
                achievements.add(Achievement(24, 50000, "i_pushups", 3))
            }

            if (category.id == 4) {
                // Every quantity in this factory is positive, so getName always takes the plurals
                // path for these achievements.
                achievements.add(Achievement(25, 1, "i_top", 4))
                achievements.add(Achievement(26, 3, "i_top", 4))
                achievements.add(Achievement(27, 10, "i_top", 4))
                achievements.add(Achievement(28, 20, "i_top", 4))
            }
            return achievements
        }
    }
}
