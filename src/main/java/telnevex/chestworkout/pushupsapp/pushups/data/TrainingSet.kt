package telnevex.chestworkout.pushupsapp.pushups.data

/**
 * The four sets of one training day, p1 to p4 in order. done, today and tomorrow are 0 or 1 flags
 * the plan list sets for display.
 */
class TrainingSet(set1: Int, set2: Int, set3: Int, set4: Int) {

    /**
     * The four sets are fixed at construction; only the flags below change.
     */
    val p1: Int = set1
    val p2: Int = set2
    val p3: Int = set3
    val p4: Int = set4

    /**
     * All flags start at 0. They are separate fields, so more than one can be 1.
     */
    var done: Int = 0
    var today: Int = 0
    var tomorrow: Int = 0

    /**
     * Sum of the four sets, for example 10, 12, 8 and 15 give 45.
     */
    val total: Int
        get() = p1 + p2 + p3 + p4

    /**
     * Renders the four sets like History.trainingSet, as "10 - 12 - 8 - 15".
     */
    val string: String
        get() = "$p1 - $p2 - $p3 - $p4"

    /**
     * Push-ups of round 1 to 4; any other round has none.
     */
    fun getPushups(round: Int): Int {
        // Rounds count from 1, so round 0 gives 0.
        return when (round) {
            1 -> p1
            2 -> p2
            3 -> p3
            4 -> p4
            else -> 0
        }
    }
}
