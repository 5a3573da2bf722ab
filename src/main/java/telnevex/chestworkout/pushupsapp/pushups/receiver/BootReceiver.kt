package telnevex.chestworkout.pushupsapp.pushups.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.utils.AlarmUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

/**
 * This broadcast receiver is responsible to get device re-boot events. When the device is rebooted,
 * the registered notifications to AlarmManager will be dropped, so we need to register the
 * notifications again.
 */
class BootReceiver : BroadcastReceiver() {

    /**
     * Alarms are lost on reboot, so the reminder is scheduled again from saved settings.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            var realm: Realm? = null
            try {
                // Unlike AlarmReceiver, Realm is not initialised here; if it is not ready, the
                // exception is swallowed and no alarm is set until the app runs again.
                realm = Realm.getDefaultInstance()
                val userSettings = RealmDaoFactory.userSettingsDao(realm).getByUserId(UserUtils.getCurrentUserId(context))
                val hour = userSettings!!.notificationHour
                val minute = userSettings.notificationMinute
                AlarmUtils.setAlarm(context, hour, minute)
            } catch (ignore: Exception) {
            } finally {
                realm?.close()
            }

        }
    }
}
