/*
 * Uploads the current user's settings from the local Realm with a blocking call and reports
 * success as a Boolean. sendUserSettings opens the default Realm, detaches the settings, executes
 * updateUserSettingsCall and closes the Realm before each return reached after the lookup.
 */
package telnevex.chestworkout.pushupsapp.pushups.api

import android.content.Context
import android.util.Log

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

object SyncUtils {

    private const val TAG = "SyncUtils"

    @Synchronized
    fun sendHistory(context: Context, service: FitAppsService): Boolean {
        return true
    }

    fun sendUserSettings(context: Context, service: FitAppsService?): Boolean {
        val realm = Realm.getDefaultInstance()
        val currentUserId = UserUtils.getCurrentUserId(context)
        // copyFromRealm yields an unmanaged copy that Gson can serialize apart from the Realm; the
        // !! throws when the user has no settings row.
        val settings =
            realm.copyFromRealm(RealmDaoFactory.userSettingsDao(realm).getByUserId(currentUserId)!!)

        try {
            val response = service?.updateUserSettingsCall(settings)?.execute()
            // A null service or response makes this throw a NullPointerException, which the
            // handler below catches like a network failure.
            if (!response?.isSuccessful!!) {
                // A 401 resets the stored current user id to 0.
                if (response?.code() == 401) {
                    UserUtils.setCurrentUserId(context, 0)
                }
                Log.e(TAG, "Error")
                realm.close()
                return false
            }
            Log.e(TAG, "Success" + response.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Error" + e.message)
            realm.close()
            return false
        }

        realm.close()

        return true
    }

    fun sendSubscription(
        context: Context,
        service: FitAppsService,
        date: String,
        sku: String
    ): Boolean {
        return true
    }
}
