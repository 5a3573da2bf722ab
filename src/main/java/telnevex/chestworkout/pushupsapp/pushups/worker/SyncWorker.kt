/*
 * Sends either the user's settings or a subscription record to the server as background
 * WorkManager jobs, chosen by an integer sync type in the input data. The companion builds that
 * input data and enqueues a one-time request that waits for a connected network. doWork reads the
 * current user id, opens Realm just long enough to build an API service from the user's token,
 * then picks which SyncUtils call to make based on the type.
 */
package telnevex.chestworkout.pushupsapp.pushups.worker

import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.api.SyncUtils
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils

class SyncWorker(context : Context, workerParams : WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {

        val userId = UserUtils.getCurrentUserId(applicationContext)
        val extras = inputData
        val type = extras.getInt(SYNC_KEY, 0)
        Log.d(TAG, "SyncJob onRunJob: $type")

        // Without a signed-in user (id 0), report success so nothing is sent and the job is not
        // retried.
        if(userId == 0) {
            return Result.success()
        }

        val realm = Realm.getDefaultInstance()
        val user = RealmDaoFactory.userDao(realm).getUserById(userId)
        val apiService = ServiceGenerator.createService(FitAppsService::class.java, user.token)
        // The Realm instance is closed before any network call; after this line only apiService is
        // used.
        realm.close()

        when (type) {
            SYNC_SETTINGS_SEND -> {
                return if (SyncUtils.sendUserSettings(applicationContext, apiService)) {
                    Result.success()
                } else {
                    Result.failure()
                }
            }
            SYNC_SUBSCRIPTION_SEND -> {
                val date = extras.getString("date")
                val sku = extras.getString("sku")
                // A missing date or sku is passed on as an empty string instead of null.
                return if (SyncUtils.sendSubscription(applicationContext, apiService, date ?: "", sku ?: "")) {
                    Result.success()
                } else {
                    Result.failure()
                }
            }

        }
        // An unknown type, including the default 0 when SYNC_KEY is absent, ends in failure, which
        // WorkManager does not retry.
        return Result.failure()
    }

    companion object {

        const val TAG = "worker_tag"

        const val SYNC_KEY = "SYNC_KEY"
        const val SYNC_SETTINGS_SEND = 1
        const val SYNC_SUBSCRIPTION_SEND = 2

        fun getExtra(syncKey : Int) : Data {
            return Data.Builder().putInt(SYNC_KEY, syncKey).build()
        }
        fun getSubscriptionExtra(syncKey : Int, date : String?, sku : String?) : Data {
            // The "date" and "sku" keys must match the ones doWork reads back.
            return Data.Builder().putInt(SYNC_KEY, syncKey).putString("date", date).putString("sku", sku).build()
        }

        private fun getConstraints() : Constraints{
            return Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        }

        fun runJobImmediately(context : Context?, syncKey : Int) {
            runJobImmediately(context, getExtra(syncKey))
        }

        /**
         * This overload takes prepared Data so subscription extras from getSubscriptionExtra can
         * be enqueued.
         */
        fun runJobImmediately(context : Context?, extras : Data) {

            // The tag and the unique work name are built the same way, e.g. type 2 gives
            // "2_worker_tag".
            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                    .setInputData(extras)
                    .addTag(extras.getInt(SYNC_KEY, 0).toString() + "_" + TAG)
                    .setConstraints(getConstraints())
                    .build()

            // Unique work per sync type; an already pending job of the same type is kept
            WorkManager.getInstance(context!!)
                    .beginUniqueWork(extras.getInt(SYNC_KEY, 0).toString() + "_" + TAG, ExistingWorkPolicy.KEEP, request)
                    .enqueue()
        }
    }
}
