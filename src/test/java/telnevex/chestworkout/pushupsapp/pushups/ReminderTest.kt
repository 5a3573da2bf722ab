/*
 * Follows the daily reminder through the AlarmManager and NotificationManager shadows. The splash
 * screen schedules it, and firing its PendingIntent posts the notification. The boot broadcast
 * sets it again, and the settings callback cancels it. reminders() narrows the scheduled alarms to
 * those aimed at AlarmReceiver. scheduled() turns the single one into an hour and minute in the
 * default zone. BootReceiver's enabled state is checked alongside: enabled while the reminder is
 * on, disabled once it is turned off.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.receiver.AlarmReceiver
import telnevex.chestworkout.pushupsapp.pushups.receiver.BootReceiver
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the shadow always belongs to the current test's application.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun host() = Screens.startHost()

    /** Alarms for AlarmReceiver (WorkManager and OneSignal may set their own). */
    private fun reminders() = alarms.scheduledAlarms.filter {
        // An alarm with no PendingIntent, or whose intent names no component, gives null and is
        // never counted.
        it.operation?.let { shadowOf(it).savedIntent.component?.className } == AlarmReceiver::class.java.name
    }

    /**
     * Hour and minute of the only reminder, which must be due within the next day (25 hours across
     * a clock change).
     */
    private fun scheduled(): Pair<Int, Int> {
        // single() fails on zero alarms and on more than one, so a duplicate reminder fails here
        // too.
        val alarm = reminders().single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        val now = System.currentTimeMillis()
        // The trigger must be strictly after now, so a time already past today fails. The upper
        // bound is 25 × 3600 × 1000 = 90,000,000 ms.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 25 * 3600 * 1000L)
        val cal = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        return cal[Calendar.HOUR_OF_DAY] to cal[Calendar.MINUTE]
    }

    private fun bootReceiverState() =
        app.packageManager.getComponentEnabledSetting(ComponentName(app, BootReceiver::class.java))

    @Test
    fun dailyReminderIsScheduledPostedRescheduledAndCancelled() {
        // The splash screen's next start is taken from the queue so it cannot be mistaken for a
        // later one.
        Screens.launch<SplashActivity>(Screens.launcherIntent())
        Screens.nextStarted()
        // 8:00 is the time a fresh guest's default settings give here.
        assertEquals(8 to 0, scheduled())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState())

        // send() delivers the intent to the receiver as the alarm would. The settle lets the
        // notification be posted.
        reminders().single().operation!!.send()
        Screens.settle(300)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.time_to_pushups), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(app.getString(R.string.start), notification.actions.single().title.toString())
        // The intent saved in the content PendingIntent must open MainActivity with IS_ALARM true.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra(AlarmReceiver.IS_ALARM, false))
        // After firing there is still exactly one reminder, due at 8:00.
        assertEquals(8 to 0, scheduled())

        // A reboot drops the alarm; the boot broadcast sets it again from the guest's settings.
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // Cancelling with the same PendingIntent removes the alarm from the shadow's list.
        alarmManager.cancel(reminders().single().operation)
        assertTrue(reminders().isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Screens.settle(300)
        assertEquals(8 to 0, scheduled())

        // A guest cannot reach the settings row, so the reminder is turned off the way that row's
        // callback does it, with notifications off in the settings it is given.
        val settings = RealmDaoFactory.userSettingsDao(Realm.getDefaultInstance()).getOneToSync(0)!!
        settings.notification = 0
        // The callback alone must cancel the alarm and disable BootReceiver.
        UserSettings.notificationCallback(app, settings)
        assertTrue(reminders().isEmpty())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState())
    }
}
