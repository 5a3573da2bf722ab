/*
 * Per-user preferences stored in Realm: count mode, timeouts, daily reminder time, and push and
 * sound switches, where 1 means on. The companion applies them to the device. notificationCallback
 * sets or clears the reminder alarm, pushCallback sets the OneSignal subscription, and
 * initSettings runs both in turn. getNextKey gives ids as the stored maximum plus one.
 */
package telnevex.chestworkout.pushupsapp.pushups.model.realm

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.onesignal.OneSignal

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import telnevex.chestworkout.pushupsapp.pushups.utils.AlarmUtils

open class UserSettings : RealmObject() {

    @PrimaryKey var id: Int = 0

    var user: User? = null

    @Expose @SerializedName("count_type")
    var countType: Int = COUNT_SENSOR

    @Expose @SerializedName("count_timeout")
    var countTimeout = 1500

    @Expose var timeout = 60

    @Expose var notification: Int = 1

    @Expose @SerializedName("notification_hour")
    var notificationHour: Int = 8

    @Expose @SerializedName("notification_minute")
    var notificationMinute: Int = 0

    @Expose var push: Int = 1

    @Expose var sound: Int = 1

    companion object {
        const val COUNT_MANUAL = 0
        const val COUNT_SENSOR = 1
        const val COUNT_TIMER = 2

        fun getNextKey(realm: Realm): Int =
            realm.where(UserSettings::class.java).max("id")?.toInt()?.let {
                it + 1
            } ?: 1

        fun notificationCallback(context: Context, settings: UserSettings) {
            // The old alarm is removed first, so a changed hour or minute replaces it. Any value
            // other than 1 only removes it.
            if (settings.notification == 1) {
                AlarmUtils.unsetAlarm(context)
                AlarmUtils.setAlarm(context, settings.notificationHour, settings.notificationMinute)
            } else {
                AlarmUtils.unsetAlarm(context)
            }
        }

        fun pushCallback(settings: UserSettings) {
            // A push value of 1 subscribes; any other value unsubscribes.
            OneSignal.setSubscription(settings.push == 1)
        }

        fun initSettings(context: Context, settings: UserSettings?) {
            // Null settings leave both the alarm and the subscription untouched.
            settings?.let {
                notificationCallback(context, it)
                pushCallback(it)
            }
        }
    }


}
