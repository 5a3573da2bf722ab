/*
 * Turns a starting repetition count and a day number into four per-set repetition targets, using
 * one pure function on a singleton with no state. The start count first picks one of six bands
 * that do not overlap: 6..15, exactly 1, exactly 2, exactly 3, 4..5, and 16 and up. Each band is a
 * when over days 1 to 20 that adds a fixed signed offset to the start count for each of the four
 * sets. A start count below 1, or a day outside 1..20, gives four zeros. Nothing is kept between
 * calls, so the result depends only on the two arguments and calls may come in any order.
 */
package telnevex.chestworkout.pushupsapp.pushups.data

/**
 * Has no fields and no mutable state; the only data are the literal offsets in the tables below.
 * Because of that, get needs no setup call before use and gives the same result for the same pair
 * of arguments wherever it is called from.
 */
object TrainingSetFactory {

    // Builds the four sets for a day of the plan from the user's initial count;
    // day 21 and any unmatched input give an empty set.
    fun get(
        initialCount: Int,
        currentDay: Int,
    ): TrainingSet {
        // The bands are tested in this order: 6..15, 1, 2, 3, 4..5, 16 and up, then the final
        // else. Since no two ranges overlap, reordering the tests gives the same results. A new
        // band must not overlap an existing one, or the earlier test would hide it. Zero and
        // negative start counts match no band and reach the last else, so initialCount 0 gives
        // 0,0,0,0 on every day. Across days 1..20 of every band, no set drops below 1, and set2 is
        // never smaller than any other set of the same day.
        return if (initialCount in 6..15) {

            // Band for start counts 6 to 15. Offsets run from -4 on day 1 up to +8 on day 20. The
            // lowest value the band can produce is 6 - 4 = 2, so every set here stays at least 2.
            when (currentDay) {
                // Day 1 subtracts 3 or 4 from the start count. Example: a start count of 10 gives
                // 6,7,7,6, and a start count of 6 gives 2,3,3,2, which is the smallest result in
                // this band.
                1 -> TrainingSet(
                    set1 = initialCount - 4,
                    set2 = initialCount - 3,
                    set3 = initialCount - 3,
                    set4 = initialCount - 4
                )

                // Each set is one higher than on day 1. For a start count of 10 this gives
                // 7,8,8,7.
                2 -> TrainingSet(
                    set1 = initialCount - 3,
                    set2 = initialCount - 2,
                    set3 = initialCount - 2,
                    set4 = initialCount - 3
                )

                3 -> TrainingSet(
                    set1 = initialCount - 3,
                    set2 = initialCount - 1,
                    set3 = initialCount - 2,
                    set4 = initialCount - 3
                )

                // Set2 first matches the start count on this day. For a start count of 10 the sets
                // are 8,10,9,8.
                4 -> TrainingSet(
                    set1 = initialCount - 2,
                    set2 = initialCount,
                    set3 = initialCount - 1,
                    set4 = initialCount - 2
                )

                5 -> TrainingSet(
                    set1 = initialCount - 2,
                    set2 = initialCount,
                    set3 = initialCount - 1,
                    set4 = initialCount - 1
                )

                // Set2 goes above the start count on this day. For a start count of 10 this gives
                // 9,11,10,9.
                6 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount + 1,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                // From this day on, no set in this band is below the start count. For a start
                // count of 10 the sets are 10,11,11,10.
                7 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                8 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                9 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )


                // For a start count of 10 this gives 12,13,12,11. Set4 keeps the same offset as on
                // day 9, while set1 rises by one.
                10 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )
                14 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )
                // From day 15 through day 20, this band uses exactly the same offsets as the bands
                // for start counts 1 to 5. An edit meant for all of them must be repeated in each
                // table. For a start count of 10 this gives 14,15,14,13.
                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )
                16 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )
                19 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // This is the last scheduled day and the band's peak offset, +8 on set2. A start
                // count of 15 gives 20,23,21,20; a start count of 6 gives 11,14,12,11.
                20 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )
                // This case gives the same four zeros as the else below it, so a caller cannot
                // tell day 21 apart from an out-of-range day such as 0 or 22 by the result alone.
                // The 16-and-up band leaves this case out and still returns zeros for day 21
                // through its else.
                21 -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
                else -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
            }
        } else if (initialCount == 1) {

            // Band for a start count of exactly 1. Every offset here is zero or positive, so no
            // set is ever below 1. Days 1 and 2 give identical sets.
            when (currentDay) {
                // All four sets equal the start count. For 1 this gives 1,1,1,1, and day 2 repeats
                // it unchanged.
                1 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount,
                    set3 = initialCount,
                    set4 = initialCount
                )

                2 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount,
                    set3 = initialCount,
                    set4 = initialCount
                )

                // This is the first day with a raised set: only set2 gets +1, which gives 1,2,1,1.
                3 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount,
                    set4 = initialCount
                )

                4 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                // From day 5 through day 20, the offsets in this table are the same as in the
                // tables for start counts 2, 3 and 4..5. For a start count of 1 this day gives
                // 2,2,2,1.
                5 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                6 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                7 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                8 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                9 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 3,
                    set4 = initialCount + 1
                )

                // Set3 falls from +3 on day 9 to +2 here, so a single set does not always rise
                // from one day to the next. For a start count of 1 the result goes from 3,4,4,2 to
                // 4,5,3,3.
                10 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                14 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                // This day uses the same offsets as day 14, so a start count of 1 gets 5,6,5,4 on
                // both days. The bands for 2, 3 and 4..5 repeat the same pair.
                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                16 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )

                19 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // The final day for a start count of 1 gives 6,9,7,6.
                20 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                21 -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
                else -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
            }
        } else if (initialCount == 2) {

            // Band for a start count of exactly 2. It opens with -1 offsets, which still leave
            // every set at 1 or more.
            when (currentDay) {
                // For a start count of 2 this gives 1,1,1,1, the same result as day 1 of the
                // start-count-1 band.
                1 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount - 1,
                    set3 = initialCount - 1,
                    set4 = initialCount - 1
                )

                2 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                // Set4 stays at 2 - 1 = 1 while the other sets reach the start count or go above
                // it, which gives 2,3,2,1.
                3 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                // From this day on, this table has the same offsets as the start-count-1 table.
                // Every result is therefore one repetition higher: 2,3,3,2 here, against 1,2,2,1
                // there.
                4 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                5 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                6 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                7 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                8 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                9 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 3,
                    set4 = initialCount + 1
                )

                10 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                14 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                16 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )

                19 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // The final day for a start count of 2 gives 7,10,8,7.
                20 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                21 -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
                else -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
            }
        } else if (initialCount == 3) {

            // Band for a start count of exactly 3. Set4 keeps a negative offset through day 4, and
            // its lowest value is 3 - 2 = 1 on days 1 and 2.
            when (currentDay) {
                // For a start count of 3 this gives 2,2,2,1.
                1 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount - 1,
                    set3 = initialCount - 1,
                    set4 = initialCount - 2
                )

                2 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount,
                    set3 = initialCount - 1,
                    set4 = initialCount - 2
                )

                // Sets 1 to 3 equal the start count and set4 is one below it, which gives 3,3,3,2.
                3 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                // Set4 still trails at -1 while sets 2 and 3 rise to +1, which gives 3,4,4,2.
                4 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount - 1
                )

                // From here on, this table matches the start-count-1 and start-count-2 tables. For
                // a start count of 3 this gives 4,4,4,3.
                5 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                6 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                7 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                8 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                9 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 3,
                    set4 = initialCount + 1
                )

                10 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                14 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                16 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )

                19 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // The final day for a start count of 3 gives 8,11,9,8.
                20 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                21 -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
                else -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
            }
        } else if (initialCount in 4..5) {

            // Band shared by start counts 4 and 5. Both use the same offsets, so their results
            // always differ by exactly one in each set. The -2 offsets on day 1 keep every set at
            // 2 or more.
            when (currentDay) {
                // A start count of 4 gives 2,3,3,2, and a start count of 5 gives 3,4,4,3.
                1 -> TrainingSet(
                    set1 = initialCount - 2,
                    set2 = initialCount - 1,
                    set3 = initialCount - 1,
                    set4 = initialCount - 2
                )

                // All four sets use the same -1 offset. For a start count of 4 this gives 3,3,3,3.
                2 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount - 1,
                    set3 = initialCount - 1,
                    set4 = initialCount - 1
                )

                3 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                // Set3 stays at the start count while set4 drops to one below it. For a start
                // count of 5 this gives 5,6,5,4.
                4 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                5 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                6 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                7 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                8 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                9 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 3,
                    set4 = initialCount + 1
                )

                10 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                14 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                16 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )

                19 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // The final day gives 9,12,10,9 for a start count of 4 and 10,13,11,10 for a start
                // count of 5.
                20 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                21 -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
                else -> TrainingSet(
                    0,
                    0,
                    0,
                    0
                )
            }
        } else if (initialCount >= 16){
            // Band for start counts of 16 and up, with no upper limit checked. Days 1 to 4 use the
            // same offsets as the 6..15 band. From day 5 the offsets grow faster, ending at +10 on
            // set2 on day 20. The smallest possible set here is 16 - 4 = 12.
            when (currentDay) {
                // A start count of 20 gives 16,17,17,16, and a start count of 16 gives
                // 12,13,13,12.
                1 -> TrainingSet(
                    set1 = initialCount - 4,
                    set2 = initialCount - 3,
                    set3 = initialCount - 3,
                    set4 = initialCount - 4
                )

                2 -> TrainingSet(
                    set1 = initialCount - 3,
                    set2 = initialCount - 2,
                    set3 = initialCount - 2,
                    set4 = initialCount - 3
                )

                3 -> TrainingSet(
                    set1 = initialCount - 3,
                    set2 = initialCount - 1,
                    set3 = initialCount - 2,
                    set4 = initialCount - 3
                )

                4 -> TrainingSet(
                    set1 = initialCount - 2,
                    set2 = initialCount,
                    set3 = initialCount - 1,
                    set4 = initialCount - 2
                )

                // This is the first day that differs from the 6..15 band, with +1 on set2 and 0 on
                // set3 instead of 0 and -1. A start count of 20 gives 18,21,20,19.
                5 -> TrainingSet(
                    set1 = initialCount - 2,
                    set2 = initialCount + 1,
                    set3 = initialCount,
                    set4 = initialCount - 1
                )

                6 -> TrainingSet(
                    set1 = initialCount - 1,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount - 1
                )

                7 -> TrainingSet(
                    set1 = initialCount,
                    set2 = initialCount + 1,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                8 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 2,
                    set3 = initialCount + 1,
                    set4 = initialCount
                )

                9 -> TrainingSet(
                    set1 = initialCount + 1,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                10 -> TrainingSet(
                    set1 = initialCount + 2,
                    set2 = initialCount + 3,
                    set3 = initialCount + 2,
                    set4 = initialCount + 1
                )

                11 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 2,
                    set4 = initialCount + 2
                )

                12 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 4,
                    set3 = initialCount + 3,
                    set4 = initialCount + 2
                )

                13 -> TrainingSet(
                    set1 = initialCount + 3,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 2
                )

                14 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 5,
                    set3 = initialCount + 4,
                    set4 = initialCount + 3
                )

                // Set4 catches up to set1 with +4 on both. For a start count of 20 this gives
                // 24,26,24,24.
                15 -> TrainingSet(
                    set1 = initialCount + 4,
                    set2 = initialCount + 6,
                    set3 = initialCount + 4,
                    set4 = initialCount + 4
                )

                16 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 6,
                    set3 = initialCount + 5,
                    set4 = initialCount + 4
                )

                17 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 7,
                    set3 = initialCount + 5,
                    set4 = initialCount + 5
                )

                18 -> TrainingSet(
                    set1 = initialCount + 5,
                    set2 = initialCount + 8,
                    set3 = initialCount + 6,
                    set4 = initialCount + 5
                )

                // This is the first day where set1 gets +6 and set2 gets +9, beyond any offset in
                // the other bands. For a start count of 20 this gives 26,29,27,26.
                19 -> TrainingSet(
                    set1 = initialCount + 6,
                    set2 = initialCount + 9,
                    set3 = initialCount + 7,
                    set4 = initialCount + 6
                )

                // The last scheduled day for a start count of 20 gives 26,30,28,26. There is no
                // case for day 21 in this band, so the else below returns the same zeros as day 21
                // does in the other bands.
                20 -> TrainingSet(
                    set1 = initialCount + 6,
                    set2 = initialCount + 10,
                    set3 = initialCount + 8,
                    set4 = initialCount + 6
                )


                else -> TrainingSet(0, 0, 0, 0)

            }

        } else TrainingSet(0, 0, 0, 0)

    }


}
