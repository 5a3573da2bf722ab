/*
 * Date helpers that give the number of days in the date's month and format a date with a pattern
 * in the app's stored custom locale.
 */
package telnevex.chestworkout.pushupsapp.pushups.extensions

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

fun Date.getMaxInMonth(): Int {
    val c = Calendar.getInstance()
    c.time = this
    // getActualMaximum follows the real month length, so a date in a leap-year February gives 29.
    return c.getActualMaximum(Calendar.DAY_OF_MONTH)
}
/**
 * The stored custom locale must be non-null, because the !! assertion throws otherwise.
 */
fun Date.format(context: Context?, format : String) = SimpleDateFormat(format, Locale(PrefUtils.getCustomLocale(context)!!)).format(this)
