/*
 * Reads and saves UserSettings linked to a User, choosing the highest id when a user has several.
 */
package telnevex.chestworkout.pushupsapp.pushups.dao

import io.realm.Realm
import io.realm.Sort

import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class UserSettingsDao(private val mRealm: Realm) {

    fun getByUserId(id: Int): UserSettings? {
        return mRealm.where(UserSettings::class.java).equalTo("user.id", id).sort("id", Sort.DESCENDING).findFirst()
    }

    fun getOneToSync(id: Int): UserSettings? {
        // This returns a detached copy of the latest settings and throws NullPointerException if
        // none exist.
        return mRealm.copyFromRealm(getByUserId(id)!!)
    }

    fun createOrUpdate(user: User, settings: UserSettings?): UserSettings? {

        mRealm.executeTransaction {
            // An id of 0 marks new settings, which get the next key. The user link is set before
            // the upsert, and the passed object is returned.
            if (settings?.id == 0) {
                settings.id = UserSettings.getNextKey(mRealm)
            }

            settings?.user = user
            mRealm.copyToRealmOrUpdate(settings!!)
        }

        return settings
    }
}
