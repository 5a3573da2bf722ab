/*
 * Turns a count of seconds into an hh:mm:ss string and converts seconds to milliseconds.
 */
package telnevex.chestworkout.pushupsapp.pushups.extensions

import kotlin.math.floor

/**
 * Splits total seconds into hours, minutes and seconds.
 */
fun Int.formatSeconds(): String {
    // For 3725, the remainder is 125, which gives 2 minutes and 5 seconds, with 1 hour:
    // "01:02:05". Hours of 100 or more print in full.
    val secondsOfHour = this % 3600

    val seconds = secondsOfHour % 60
    val minutes = floor(secondsOfHour.toDouble() / 60).toInt()
    val hours = floor(this.toDouble() / 3600).toInt()

    return "${if (hours < 10) "0" else ""}${hours}:${if (minutes < 10) "0" else ""}${minutes}:${if (seconds >= 10) "" else "0"}${seconds}"
}

fun Int.toMilliseconds(): Long = (this * 1000).toLong()
