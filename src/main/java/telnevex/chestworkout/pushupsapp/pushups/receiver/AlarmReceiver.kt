/*
 * Posts a reminder notification when the scheduled alarm broadcast arrives, then schedules the
 * next alarm. Each run opens Realm first, initialising the default configuration if no default
 * instance can be made yet. It builds one notification that opens MainActivity with the IS_ALARM
 * extra, posts it on the "notification" channel, and retries with a sound bundled in the app if
 * the default sound is refused. Last, it reads the current user's saved hour and minute, closes
 * Realm, and passes them to AlarmUtils.setAlarm so that the next alarm is set.
 */
package telnevex.chestworkout.pushupsapp.pushups.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import io.realm.Realm
import io.realm.exceptions.RealmMigrationNeededException
import io.realm.exceptions.RealmPrimaryKeyConstraintException

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.extensions.dp2px
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.utils.AlarmUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.MyContextWrapper
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

/**
 * This receiver is responsible of receiving the alarm events.
 */
class AlarmReceiver : BroadcastReceiver() {

    /**
     * Steps run in a fixed order: open Realm, post the notification, read the settings, close
     * Realm, then re-arm. A return in the Realm step skips both the notification and the re-arm.
     */
    override fun onReceive(context: Context, alarmIntent: Intent) {

        // All strings, colours and drawables below are read through this themed wrapper, not the
        // raw broadcast context.
        val contextWrapped = MyContextWrapper.wrap(context, R.style.AppTheme)
        var realm: Realm?
        try {
            // The IllegalStateException branch calls Realm.init, sets the default configuration
            // from RealmDaoFactory and retries once. A migration or primary-key exception ends the
            // receiver without posting anything.
            realm = Realm.getDefaultInstance()
        } catch (ex: IllegalStateException) {
            Realm.init(contextWrapped)
            val realmConfiguration = RealmDaoFactory.getRealmConfiguration(contextWrapped)
            Realm.setDefaultConfiguration(realmConfiguration)
            realm = Realm.getDefaultInstance()
        } catch (ex: RealmMigrationNeededException) {
            return
        } catch (ex: RealmPrimaryKeyConstraintException) {
            return
        }

        if (realm == null) {
            return
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val mainActivityIntent = Intent(contextWrapped, MainActivity::class.java)
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainActivityIntent.putExtra(IS_ALARM, true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. Tapping the notification body and the Start action both fire this same intent.
        val mainActivityPendingIntent = PendingIntent.getActivity(contextWrapped, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = contextWrapped.getString(R.string.app_name)
        val content = contextWrapped.getString(R.string.time_to_pushups)
        val icon = BitmapFactory.decodeResource(contextWrapped.resources, R.drawable.ic_onesignal_large_icon_default)
        // The large icon is scaled to a 64 dp square without filtering, so its pixel size follows
        // screen density.
        val scaledIcon = Bitmap.createScaledBitmap(icon, contextWrapped.dp2px(64), contextWrapped.dp2px(64), false)

        // The channel id passed here must match the id of the channel created below, or Android 8+
        // will not show the notification.
        val notificationBuilder = NotificationCompat.Builder(contextWrapped, "notification")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(scaledIcon)
                .setColor(ContextCompat.getColor(contextWrapped, R.color.colorNotification))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mainActivityPendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .addAction(R.drawable.ic_action_play, contextWrapped.getString(R.string.start), mainActivityPendingIntent)

        val notificationManager = contextWrapped.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * Create channel ID for andr 8+ and above
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset its importance, so calling
            // this on every alarm leaves user changes in place.
            val channel = NotificationChannel("notification", contextWrapped.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        try {
            // The fixed id 1 means each new reminder replaces an earlier one that is still
            // showing.
            notificationManager.notify(1, notificationBuilder.build())
        } catch (ex: SecurityException) {
            val authorizedSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + contextWrapped.packageName + "/" + R.raw.pushup_notification_sound)
            notificationManager.notify(1, notificationBuilder
                    .setSound(authorizedSoundUri)
                    .build())
        }

        // The hour and minute are copied into locals before realm.close(), because Realm objects
        // cannot be read after their instance is closed.
        val userSettings = RealmDaoFactory.userSettingsDao(realm)
                .getByUserId(UserUtils.getCurrentUserId(contextWrapped))
        val hour = userSettings!!.notificationHour
        val minute = userSettings.notificationMinute
        realm.close()
        AlarmUtils.setAlarm(contextWrapped, hour, minute)
    }

    companion object {

        /**
         * Extra key set to true on the MainActivity intent to mark a launch from this
         * notification.
         */
        const val IS_ALARM = "IS_ALARM"
    }
}
