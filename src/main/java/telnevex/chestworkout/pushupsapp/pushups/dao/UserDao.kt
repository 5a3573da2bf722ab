/*
 * Reads and updates User records. Each change is wrapped in a Realm write transaction, so a
 * managed User can be changed in place.
 */
package telnevex.chestworkout.pushupsapp.pushups.dao

import io.realm.Realm

import java.util.Date

import telnevex.chestworkout.pushupsapp.pushups.model.realm.User

class UserDao(private val realm: Realm) {

    /**
     * The user must exist, because a missing id makes !! throw NullPointerException.
     */
    fun getUserById(id: Int): User {
        return realm.where<User>(User::class.java).equalTo("id", id).findFirst()!!
    }

    fun setInitialCount(user: User, initialCount: Int) {

        realm.executeTransaction {
            user.currentDay = 1

            user.initialCount = initialCount
        }
    }

    fun createOrUpdate(user: User?): User {
        realm.executeTransaction {
            // An id of 0 marks a new user, which gets the next key. copyToRealmOrUpdate then
            // inserts or replaces the user by primary key. The caller's object is returned, not
            // the managed copy.
            if (user?.id == 0) {
                user.id = User.getNextKey(realm)
            }
            realm.copyToRealmOrUpdate(user!!)
        }
        return user!!
    }

    fun updateGuestForSet(user: User, day: Int, total: Int) {

        realm.executeTransaction {
            // The day only moves forward when the finished day is not behind it. With currentDay
            // 3, day 3 sets it to 4, but day 2 leaves it at 3.
            if (day >= user.currentDay) {
                user.currentDay = day + 1
            }

            user.total +=  total
            user.totalMonth +=  total
        }
    }

    fun updateGuestForRecord(user: User, total: Int, date: Date) {
        realm.executeTransaction {

            user.total +=  total
            user.totalMonth +=  total
            user.record = maxOf(user.record, total)

            user.recordDate = date
        }
    }

    fun clearAll() {
        realm.beginTransaction()

        realm.where(User::class.java).findAll().deleteAllFromRealm()

        realm.commitTransaction()
    }
}
