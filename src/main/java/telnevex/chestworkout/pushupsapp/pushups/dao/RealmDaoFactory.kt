/*
 * Builds the Realm configuration and creates DAOs that work on a Realm the caller passes in.
 */
package telnevex.chestworkout.pushupsapp.pushups.dao

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

import telnevex.chestworkout.pushupsapp.pushups.data.InitialTransaction

object RealmDaoFactory {

    fun getRealmConfiguration(context: Context): RealmConfiguration {
        return RealmConfiguration.Builder()
                .initialData(InitialTransaction())
                .build()
    }

    fun userDao(realm: Realm): UserDao
            = UserDao(realm)

    fun historyDao(realm: Realm): HistoryDao
            = HistoryDao(realm)

    fun userSettingsDao(realm: Realm): UserSettingsDao
            = UserSettingsDao(realm)

    /**
     * This deletes the whole database in one transaction, then runs InitialTransaction in a second
     * transaction so the seed data is restored.
     */
    fun clear(realm: Realm) {
        realm.executeTransaction {
            transaction -> transaction.deleteAll()
        }

        realm.executeTransaction(InitialTransaction())
    }
}
