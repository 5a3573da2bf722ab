/*
 * Tracks the signed-in user's id in preferences and signs out by resetting it to 0 and rebuilding
 * the local Realm data around a single guest user with id 0.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs

import android.content.Context
import android.content.Context.MODE_PRIVATE

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

object UserUtils {
    const val PREF_CURRENT_USER_ID = "PREF_CURRENT_USER_ID"

    fun getCurrentUserId(context: Context?): Int {
        // Unset means 0, the guest id that signOut recreates.
        return context?.getSharedPreferences("default",MODE_PRIVATE)!!.
        getInt(PREF_CURRENT_USER_ID, 0)
    }

    fun setCurrentUserId(context: Context?, id: Int) {
        context?.getSharedPreferences("default",MODE_PRIVATE)?.edit()?.putInt(
            PREF_CURRENT_USER_ID,
            id
        )
            ?.apply()
    }

    fun signOut(context: Context?){
        //set the user to the default values
        setCurrentUserId(context, 0)
        val defaultInstance = Realm.getDefaultInstance()
        // Deleting all History, User and UserSettings rows and inserting the guest pair happen in
        // one transaction, so they commit together; if execute throws, Realm cancels the
        // transaction.
        defaultInstance.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                defaultInstance.delete(History::class.java)
                defaultInstance.delete(User::class.java)
                defaultInstance.delete(UserSettings::class.java)

                //add back the default user
                defaultInstance.createOrUpdateAllFromJson(
                    User::class.java,
                    "[{id: 0 , name:'guest'}]"
                )
                // The settings row with id 0 is linked to the guest user through the nested id,
                // which must match the User row just created.
                defaultInstance.createOrUpdateAllFromJson(
                    UserSettings::class.java,
                    "[{id: 0 , user: {id:0}}]"
                )
            }
        })
        // The instance from getDefaultInstance must be closed once the transaction returns.
        defaultInstance.close()
    }



}
