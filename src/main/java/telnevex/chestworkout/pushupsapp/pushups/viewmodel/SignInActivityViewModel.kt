package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

class SignInActivityViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Returns a LiveData that emits ERROR or DONE. The work runs only while that LiveData is
     * observed.
     */
    fun saveOnServer(signInUser: User?): LiveData<STATE> {
        val service =
            ServiceGenerator.createService(FitAppsService::class.java, signInUser?.token)
        // Both DAOs are bound to this ViewModel's realm.
        val historyDao = RealmDaoFactory.historyDao(realm)
        val userSettingsDao = RealmDaoFactory.userSettingsDao(realm)
        return liveData {
            // A new account first uploads the locally stored history
            if (signInUser?.isNew == 1) {
                // This loop ends once markSynced has emptied toSync(), or with ERROR at the first
                // failed upload. Each pass uploads one record.
                while (historyDao.toSync().isNotEmpty()) {
                    val history = historyDao.getOneToSync()
                    try {
                        service.createHistory(history)
                        historyDao.markSynced(history)
                    } catch (e: Exception) {
                        emit(STATE.ERROR)
                        return@liveData
                    }
                }
            }
            try {
                val user = service.getUser()
                // Copies the sign-in token onto the fetched user so the stored record keeps it. A
                // null signInUser gives a null token.
                user.token = signInUser?.token

                val realmUser = RealmDaoFactory.userDao(realm).createOrUpdate(user)
                // A null signInUser is never treated as new, so it takes the download branch.
                if (signInUser?.isNew == 1) {
                    // This must run before setCurrentUserId so it reads the settings of the user
                    // active before sign-in.
                    val toSyncSettings = userSettingsDao.getOneToSync(UserUtils.getCurrentUserId(context))
                    val settings = service.updateUserSettings(toSyncSettings!!)
                    userSettingsDao.createOrUpdate(realmUser, settings)
                } else {
                    val settings = service.getSettings()
                    userSettingsDao.createOrUpdate(realmUser, settings)
                }
                // Settings are loaded from the freshly stored row, so later reads see the server's
                // values.
                UserSettings.initSettings(context, userSettingsDao.getByUserId(realmUser.id))
                UserUtils.setCurrentUserId(context, realmUser.id)
                emit(STATE.DONE)
            } catch (e: Exception) {
                emit(STATE.ERROR)
            }
        }
    }
}
