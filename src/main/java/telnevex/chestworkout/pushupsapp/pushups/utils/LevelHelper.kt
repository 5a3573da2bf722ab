/*
 * Maps a running push-up total onto five levels split at 100, 500, 2000 and 5000, and derives from
 * it the level's main picture, badge, animation, title string and progress toward the next
 * threshold. Every getter reruns the same band test on each read, so changing total through its
 * setter changes all results at once. Bands are half-open: a total equal to a threshold already
 * belongs to the higher level.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils

import telnevex.chestworkout.pushupsapp.pushups.R

class LevelHelper(var total: Int) {
    /**
     * Thresholds must stay ascending, because each getter tests the bands [LEVEL1, LEVEL2),
     * [LEVEL2, LEVEL3) and [LEVEL3, LEVEL4) in that order.
     */
    val LEVEL1 = 100
    val LEVEL2 = 500
    val LEVEL3 = 2000
    val LEVEL4 = 5000

    val levelMainPic: Int
        get() {
            // Negative totals also land in the first band here.
            if (total < LEVEL1) {
                return R.drawable.pushups1
            } else if (LEVEL1 <= total && LEVEL2 > total) {
                return R.drawable.pushups2
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return R.drawable.pushups3
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return R.drawable.pushups4
            } else if (total >= LEVEL4) {
                return R.drawable.pushups5
            }
            return R.drawable.pushups1
        }

    val levelPic: Int
        get() {
            if (total < LEVEL1) {
                return R.drawable.level_1
            } else if (LEVEL1 <= total && LEVEL2 > total) {
                return R.drawable.level_2
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return R.drawable.level_3
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return R.drawable.level_4
            } else if (total >= LEVEL4) {
                return R.drawable.level_5
            }
            return R.drawable.level_1
        }
    val levelAnimation: Int
        get() {
            if (total < LEVEL1) {
                return R.drawable.animation1
            } else if (LEVEL1 <= total && LEVEL2 > total) {
                return R.drawable.animation2
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return R.drawable.animation3
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return R.drawable.animation4
            } else if (total >= LEVEL4) {
                return R.drawable.animation5
            }
            return R.drawable.animation1
        }


    val level: Int
        get() {
            // The first band has no branch of its own: any total below LEVEL1, including
            // negatives, falls through to pushuper1.
            if (LEVEL1 <= total && LEVEL2 > total) {
                return R.string.pushuper2
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return R.string.pushuper3
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return R.string.pushuper4
            } else if (total >= LEVEL4) {
                return R.string.pushuper5
            }
            return R.string.pushuper1
        }

    val pushupsToNextLevel: Int
        get() {
            // Returns the distance to the next threshold; for example, total 750 gives 2000 - 750
            // = 1250 and total 40 gives 100 - 40 = 60.
            if (LEVEL1 <= total && LEVEL2 > total) {
                return LEVEL2 - total
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return LEVEL3 - total
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return LEVEL4 - total
            } else if (total >= LEVEL4) {
                // At or above the top threshold there is nothing left to reach, so this returns 0,
                // and pushupsOfNextLevel also returns 0 here.
                return 0
            }
            return LEVEL1 - total
        }

    val pushupsOfNextLevel: Int
        get() {
            // Returns the threshold itself, so a caller can pair it with pushupsToNextLevel: for
            // total 750 this gives 2000 next to 1250 remaining.
            if (LEVEL1 <= total && LEVEL2 > total) {
                return LEVEL2
            } else if (LEVEL2 <= total && LEVEL3 > total) {
                return LEVEL3
            } else if (LEVEL3 <= total && LEVEL4 > total) {
                return LEVEL4
            } else if (total >= LEVEL4) {
                return 0
            }
            return LEVEL1
        }
}
