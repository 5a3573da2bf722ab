package telnevex.chestworkout.pushupsapp.pushups.data

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

/**
 * Seeds an empty database with the guest: user 0 named "guest" and its settings row 0, every other
 * field at its default (the same rows UserUtils.signOut writes back).
 */
class InitialTransaction : Realm.Transaction {

    override fun execute(realm: Realm) {
        // Primary key 0. A second run on a database that already holds user 0 throws, so this runs
        // only on an empty one.
        val guest = realm.createObject(User::class.java, 0)
        guest.name = "guest"

        // The settings row points to the guest just created, so both rows share key 0.
        realm.createObject(UserSettings::class.java, 0).user = guest
    }
}
