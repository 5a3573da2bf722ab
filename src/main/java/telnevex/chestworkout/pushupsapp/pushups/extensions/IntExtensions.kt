package telnevex.chestworkout.pushupsapp.pushups.extensions

import kotlin.math.floor

/**
 * Splits total seconds into hours, minutes and seconds. Here h holds minutes and m holds seconds.
 */
fun Int.formatSeconds(): String {
    val s = this % 3600

    val m = s % 60
    val h = floor(s.toDouble() / 60).toInt()
    val hours = floor(this.toDouble() / 3600).toInt()

    // Each part is zero-padded to two digits: 3725 gives "01:02:05".
    return "${if (hours < 10) "0" else ""}${hours}:${if (h < 10) "0" else ""}${h}:${if (m >= 10) "" else "0"}${m}"
}

fun Int.toMilliseconds(): Long = (this * 1000).toLong()
