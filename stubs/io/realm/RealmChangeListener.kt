// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

/**
 * Called with the watched results or object after each committed write transaction.
 */
fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
