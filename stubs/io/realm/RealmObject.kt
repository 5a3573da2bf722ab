// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

/**
 * Base class of the model classes. An object is managed while it is the stored row of its store;
 * the store reference is transient, so it is neither persisted nor serialised by Gson.
 */
open class RealmObject : RealmModel {

    @Transient internal var realmStore: RealmStore? = null

    companion object {

        /**
         * [listener] is called with [obj] after each commit while [obj] is still stored.
         */
        fun <E : RealmModel> addChangeListener(obj: E, listener: RealmChangeListener<E>) {
            val store = (obj as? RealmObject)?.realmStore
                ?: throw IllegalArgumentException("Cannot add a listener to an unmanaged object")
            store.addListener(obj, listener) {
                if (store.isManaged(obj)) listener.onChange(obj)
            }
        }

        fun <E : RealmModel> removeChangeListener(obj: E, listener: RealmChangeListener<E>) {
            (obj as? RealmObject)?.realmStore?.removeListener(obj, listener)
        }
    }
}
