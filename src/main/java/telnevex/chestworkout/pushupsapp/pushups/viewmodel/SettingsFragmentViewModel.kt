/*
 * Each setter loads the user's settings through getOneToSync, changes one field and returns that
 * object, or null when none is found. Callers can then pass the result to saveSettingsOnServer.
 * That method returns LiveData that uploads the settings, fetches them back from the service and
 * stores the fetched copy through the settings DAO. Progress along the way is reported as STATE
 * values.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.UserSettingsDao
import telnevex.chestworkout.pushupsapp.pushups.data.LiveRealmObject
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class SettingsFragmentViewModel(application: Application) : BaseViewModel(application) {

    var liveSettings: LiveRealmObject<UserSettings>

    init {
        // Settings must already be loaded when this view model is built, because !! throws on
        // null.
        liveSettings = LiveRealmObject(settings!!)
    }

    fun toggleNotification(): UserSettings? {
        val dao = UserSettingsDao(realm)

        val settings = dao.getOneToSync(user.id)

        settings?.let {
            // The flag flips only from 1 to 0; any other value becomes 1, so 1 gives 0, 0 gives 1
            // and 2 gives 1.
            it.notification = if (it.notification == 1) 0 else 1
        }

        return settings
    }

    fun togglePush(): UserSettings? {
        val dao = UserSettingsDao(realm)

        val settings = dao.getOneToSync(user.id)
        settings?.let {
            it.push = if (it.push == 1) 0 else 1
        }
        
        return settings
    }

    fun saveCountType(countType: Int): UserSettings? {
        val dao = UserSettingsDao(realm)

        val settings = dao.getOneToSync(user.id)

        settings?.let {
            settings.countType = countType
        }

        return settings
    }

    fun saveCountTypeTimeout(countTimeout: Int): UserSettings? {
        val dao = UserSettingsDao(realm)

        val settings = dao.getOneToSync(user.id)
        // Here the block runs even when no row is found, and the safe call inside then changes
        // nothing.
        settings.let {
            it?.countTimeout = countTimeout
        }
        return settings
    }

    fun setNotificationTime(hour: Int, minute: Int): UserSettings? {
        val dao = UserSettingsDao(realm)

        val settings = dao.getOneToSync(user.id)

        settings?.let {
            it.notificationHour = hour
        }
        settings?.let {
            it.notificationMinute = minute
        }

        return settings
    }

    fun toggleSound(): UserSettings? {
        val dao = UserSettingsDao(realm)
        val settings = dao.getOneToSync(user.id)

        settings?.let {
            it.sound = if (it.sound == 1) 0 else 1
        }
        return settings
    }

    fun setTimeout(timeout: Int): UserSettings? {
        val dao = UserSettingsDao(realm)
        val settings = dao.getOneToSync(user.id)

        settings?.let {
            it.timeout = timeout
        }
        return settings
    }

    public fun saveSettingsOnServer(settings: UserSettings?): LiveData<STATE> {

        val service = ServiceGenerator.createService(FitAppsService::class.java, user.token)
        val dao = UserSettingsDao(realm)
        

        // The block runs in a coroutine once the result is observed, emitting SAVING, then LOADING
        // and finally DONE.
        return liveData {
            emit(STATE.SAVING)
            try {
                service.updateUserSettings(settings!!)
            } catch (e: Exception) {
                // Catching here does not end the block, so LOADING and DONE still follow and
                // observers see DONE after ERROR.
                emit(STATE.ERROR)
            }

            emit(STATE.LOADING)
            try {
                val freshSettings = service.getSettings()
                // keep the local record id so the stored settings get replaced
                freshSettings?.id = settings!!.id
                // The fetched copy carries the local id, so it replaces the stored settings rather
                // than adding a second record.
                dao.createOrUpdate(user, freshSettings)
            } catch (e: Exception) {
                emit(STATE.ERROR)
            }
            emit(STATE.DONE)
        }
    }
}
