package telnevex.chestworkout.pushupsapp.pushups.data

import android.os.Looper

import androidx.lifecycle.LiveData

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Emits the live results when it gets its first active observer and again after every commit on
 * their Realm while observed.
 */
class LiveRealmData<T : RealmModel>(private val results: RealmResults<T>) : LiveData<RealmResults<T>>() {

    // Commits on other threads call this on that thread, so the value is posted to the main thread.
    private val listener = RealmChangeListener<RealmResults<T>> {
        if (Looper.myLooper() == Looper.getMainLooper()) value = it else postValue(it)
    }

    override fun onActive() {
        // Set at once, so a new observer gets the current results without waiting for a commit.
        value = results
        results.addChangeListener(listener)
    }

    override fun onInactive() {
        // While nothing observes, commits emit nothing. The next activation emits the results
        // again.
        results.removeChangeListener(listener)
    }
}
