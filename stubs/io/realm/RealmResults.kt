// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

/**
 * The rows of a query as a List that stays live: it runs the query again whenever the store has
 * changed since the last read.
 */
class RealmResults<E : RealmModel> internal constructor(
    private val realm: Realm,
    private val query: RealmQuery<E>
) : AbstractList<E>() {

    private var rows: List<E> = emptyList()
    private var rowsVersion = -1L

    @Synchronized
    private fun rows(): List<E> {
        val version = realm.store.version
        if (version != rowsVersion) {
            rows = query.evaluate()
            rowsVersion = version
        }
        return rows
    }

    override val size: Int
        get() = rows().size

    override fun get(index: Int): E = rows()[index]

    override fun iterator(): Iterator<E> = rows().iterator()

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> = RealmResults(realm, query.copy(fieldName, sortOrder))

    /**
     * Deletes every row of these results from the store; must run inside a write transaction.
     */
    fun deleteAllFromRealm(): Boolean {
        realm.checkInTransaction()
        val deleted = rows()
        deleted.forEach { realm.store.remove(it) }
        return deleted.isNotEmpty()
    }

    /**
     * [listener] is called with these results after each commit on their store.
     */
    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        realm.store.addListener(this, listener) { listener.onChange(this) }
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        realm.store.removeListener(this, listener)
    }
}
