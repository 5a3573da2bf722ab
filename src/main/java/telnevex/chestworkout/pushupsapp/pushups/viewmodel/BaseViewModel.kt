/*
 * A shared base for view models that opens a Realm instance, loads the current user from it, and
 * exposes that user's settings and live data. It can push unsynced history records to the server
 * through FitAppsService and then refresh the stored user from the server's copy. Progress is
 * reported as a LiveData stream of STATE values. The Realm instance is closed when the view model
 * is cleared.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import io.realm.Realm
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.data.LiveRealmObject
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    enum class STATE {
        DEFAULT,
        SAVING,
        LOADING,
        DONE,
        ERROR
    }

    /**
     * One Realm instance serves every DAO call in this view model and is closed in onCleared.
     */
    protected var realm: Realm = Realm.getDefaultInstance()

    val user: User
    protected var context: Context = application.baseContext

    /**
     * Each access builds a new LiveRealmObject around a fresh lookup of the user by id.
     */
    val userLive: LiveData<User>
        get() = LiveRealmObject(
            RealmDaoFactory.userDao(realm).getUserById(user.id)
        )

    /**
     * This runs after realm and context are initialised above it, because the lookup needs both.
     */
    init {
        user = RealmDaoFactory.userDao(realm).getUserById(UserUtils.getCurrentUserId(context))
    }

    val settings: UserSettings?
        get() {
            return RealmDaoFactory.userSettingsDao(realm).getByUserId(user.id)
        }

    val isGuest: Boolean
        get() = UserUtils.getCurrentUserId(context) == 0

    fun needSync(): Boolean {
        return !RealmDaoFactory
            .historyDao(realm)
            .toSync()
            .isEmpty()
    }

    /**
     * Uploads unsynced history one record at a time and marks each as synced after its upload, so
     * a failure stops at the first failed record and leaves the rest for a later call. Only after
     * the queue is empty does it fetch the user.
     */
    fun saveOnServer(): LiveData<STATE> {
        val userService = ServiceGenerator.createService(
            FitAppsService::class.java,
            user.token
        )
        val historyDao = RealmDaoFactory
            .historyDao(realm)
        return liveData {
            emit(STATE.SAVING)
            while (!historyDao.toSync().isEmpty()) {
                val history = historyDao.getOneToSync()
                try {
                    userService.createHistory(history)
                    historyDao.markSynced(history)
                } catch (e: Exception) {
                    emit(STATE.ERROR)
                    return@liveData
                }
            }
            emit(STATE.LOADING)
            try {
                val upUser = userService.getUser()!!
                // The server copy takes the local id and token before it is saved, so the stored
                // record keeps its key and credentials.
                upUser.id = user.id
                upUser.token = user.token
                RealmDaoFactory.userDao(realm).createOrUpdate(upUser)
                emit(STATE.DONE)
            } catch (e: Exception) {
                emit(STATE.ERROR)
            }
        }
    }

    /**
     * Refreshes only the stored user from the server, with no history upload, and emits ERROR
     * without DONE if the request or the save fails.
     */
    fun getUser(): LiveData<STATE?> {
        val userService = ServiceGenerator.createService(
            FitAppsService::class.java,
            user.token
        )
        return liveData() {
            emit(STATE.LOADING)
            try {
                val upUser = userService.getUser()
                upUser.id = user.id
                upUser.token = user.token
                RealmDaoFactory.userDao(realm).createOrUpdate(upUser)
            } catch (e: Exception) {
                emit(STATE.ERROR)
                return@liveData
            }
            emit(STATE.DONE)
        }
    }

    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
