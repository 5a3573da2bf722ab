/*
 * Schedules and cancels one exact alarm that broadcasts to AlarmReceiver, and enables BootReceiver
 * only while an alarm is set. setAlarm finds the next time the given hour and minute occurs,
 * moving to tomorrow if that time has passed, and uses the strongest exact-alarm call the running
 * API level offers. unsetAlarm disables BootReceiver and builds a PendingIntent that matches the
 * scheduled one, so AlarmManager can cancel it.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import java.util.Calendar

import telnevex.chestworkout.pushupsapp.pushups.receiver.AlarmReceiver
import telnevex.chestworkout.pushupsapp.pushups.receiver.BootReceiver

/**
 * Functions used for setting and cancelling the notification alarm.
 */
object AlarmUtils {

    /**
     * The context must be non-null, because the !! on the next line throws otherwise.
     */
    fun setAlarm(context: Context?, notificationHour: Int, notificationMinutes: Int) {
        val receiver = ComponentName(context!!, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, notificationHour)
        calendar.set(Calendar.MINUTE, notificationMinutes)
        calendar.set(Calendar.SECOND, 0)

        val timeInMillis = System.currentTimeMillis()

        // Example: at 20:15, a request for 20:00 gives today 20:00, which is not later than now,
        // so one day is added. A time exactly equal to now also rolls over.
        if (timeInMillis >= calendar.timeInMillis) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for
        // AlarmReceiver, so only one such alarm stays scheduled.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val millis = calendar.timeInMillis

        // Below API 19 the alarm uses set; from 19 to 22 it uses setExact; from 23 on it uses
        // setExactAndAllowWhileIdle, which can also fire while the device is idle.
        when {
            Build.VERSION.SDK_INT < 19 -> {
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
            }
            Build.VERSION.SDK_INT < 23 -> {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
            }
            else -> {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
            }
        }
    }

    fun unsetAlarm(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)

        // The request code and target match setAlarm, so this PendingIntent equals the registered
        // one and cancel removes that alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java), 0)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }
}
