package telnevex.chestworkout.pushupsapp.pushups.data

import android.os.Looper

import androidx.lifecycle.LiveData

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmObject

/**
 * Emits the managed object when it gets its first active observer and again after every commit on
 * its Realm while the object is still stored. A null object is emitted once, on activation.
 */
class LiveRealmObject<T : RealmModel>(private val obj: T?) : LiveData<T>() {

    // Commits on other threads call this on that thread, so the value is posted to the main thread.
    private val listener = RealmChangeListener<T> {
        if (Looper.myLooper() == Looper.getMainLooper()) value = it else postValue(it)
    }

    override fun onActive() {
        value = obj
        // A null object gets no listener, so it is emitted only on activation.
        obj?.let { RealmObject.addChangeListener(it, listener) }
    }

    override fun onInactive() {
        // Removed on deactivation. Commits made while nothing observes are not emitted later; the
        // next onActive emits the object again.
        obj?.let { RealmObject.removeChangeListener(it, listener) }
    }
}
