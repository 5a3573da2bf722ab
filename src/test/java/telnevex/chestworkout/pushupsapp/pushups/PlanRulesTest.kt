/*
 * Checks the plan tables and the level thresholds as plain function calls, with no Android setup.
 * TrainingSetFactory.get(count, day) is compared through its string form. LevelHelper is built
 * from a total and read back as five values. The first test pins day 1 and day 20 for chosen
 * counts. The second sweeps every count from 1 to 150 over days 1 to 20 and probes inputs outside
 * that range. The third walks totals just below and exactly at each level boundary.
 */
package telnevex.chestworkout.pushupsapp.pushups

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper

/**
 * The rules the plan and the home page rest on: the day tables of TrainingSetFactory and the level
 * boundaries of LevelHelper.
 */
class PlanRulesTest {

    /**
     * Compares sets by their "p1 - p2 - p3 - p4" text, so a mismatch shows all four rounds at
     * once.
     */
    private fun set(count: Int, day: Int) = TrainingSetFactory.get(count, day).string

    @Test
    fun eachCountRangeHasItsOwnFirstAndLastDay() {
        // The counts sit on both sides of table changes, with 150 as the top of the swept range.
        // Count 6 starts lower on day 1 than count 5 does (2-3-3-2 against 3-4-4-3), so day 1 does
        // not rise with the count.
        val firstAndLast = mapOf(
            1 to ("1 - 1 - 1 - 1" to "6 - 9 - 7 - 6"),
            2 to ("1 - 1 - 1 - 1" to "7 - 10 - 8 - 7"),
            3 to ("2 - 2 - 2 - 1" to "8 - 11 - 9 - 8"),
            4 to ("2 - 3 - 3 - 2" to "9 - 12 - 10 - 9"),
            5 to ("3 - 4 - 4 - 3" to "10 - 13 - 11 - 10"),
            6 to ("2 - 3 - 3 - 2" to "11 - 14 - 12 - 11"),
            15 to ("11 - 12 - 12 - 11" to "20 - 23 - 21 - 20"),
            16 to ("12 - 13 - 13 - 12" to "22 - 26 - 24 - 22"),
            150 to ("146 - 147 - 147 - 146" to "156 - 160 - 158 - 156"))
        // Each count is mapped to its actual pair, so a failure prints the whole expected and
        // actual maps side by side.
        assertEquals(firstAndLast, firstAndLast.mapValues { (count, _) -> set(count, 1) to set(count, 20) })
    }

    @Test
    fun trainingDaysAreNeverEmptyAndEverythingElseIs() {
        // Every round of every count-and-day pair must hold at least one pushup: 150 × 20 = 3000
        // sets in all.
        for (count in 1..150) {
            for (day in 1..20) {
                val set = TrainingSetFactory.get(count, day)
                assertTrue("$count day $day", minOf(set.p1, set.p2, set.p3, set.p4) >= 1)
            }
        }
        val none = "0 - 0 - 0 - 0"
        // Day 21 (past the plan), day 0 and count 0 all give the empty set rather than throwing.
        assertEquals(listOf(none, none, none, none), listOf(set(10, 21), set(16, 21), set(10, 0), set(0, 1)))
    }

    @Test
    fun levelsChangeAtTheirBoundaries() {
        // Each pair of totals is one below and exactly at a boundary: 100, 500, 2000 and 5000.
        val totals = listOf(99, 100, 499, 500, 1999, 2000, 4999, 5000)
        // Each row holds the main picture, the level picture, the title, the pushups still needed
        // and the next boundary. A total of 499 needs 1 more to reach 500. A total of 500 is
        // already level 3 and needs 1500 to reach 2000. At 5000 the top level reports 0 and 0.
        val expected = listOf(
            listOf(R.drawable.pushups1, R.drawable.level_1, R.string.pushuper1, 1, 100),
            listOf(R.drawable.pushups2, R.drawable.level_2, R.string.pushuper2, 400, 500),
            listOf(R.drawable.pushups2, R.drawable.level_2, R.string.pushuper2, 1, 500),
            listOf(R.drawable.pushups3, R.drawable.level_3, R.string.pushuper3, 1500, 2000),
            listOf(R.drawable.pushups3, R.drawable.level_3, R.string.pushuper3, 1, 2000),
            listOf(R.drawable.pushups4, R.drawable.level_4, R.string.pushuper4, 3000, 5000),
            listOf(R.drawable.pushups4, R.drawable.level_4, R.string.pushuper4, 1, 5000),
            listOf(R.drawable.pushups5, R.drawable.level_5, R.string.pushuper5, 0, 0))
        assertEquals(expected, totals.map {
            LevelHelper(it).run { listOf(levelMainPic, levelPic, level, pushupsToNextLevel, pushupsOfNextLevel) }
        })
    }
}
