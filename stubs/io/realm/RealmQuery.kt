// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

import java.util.Date

/**
 * Conditions on field values (read by reflection; "user.id" follows the link), all of which a
 * row must meet, and an optional sort. Each method adds to this query and returns it.
 */
class RealmQuery<E : RealmModel> internal constructor(private val realm: Realm, private val clazz: Class<E>) {

    private val conditions = ArrayList<(Any?) -> Boolean>()
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    private fun where(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        conditions.add { row -> test(RealmStore.valueOf(row, fieldName)) }
        return this
    }

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = where(fieldName) { it == value }

    fun notEqualTo(fieldName: String, value: Int?): RealmQuery<E> = where(fieldName) { it != value }

    /**
     * Rows whose date is [value] or later; a null date never matches.
     */
    fun greaterThanOrEqualTo(fieldName: String, value: Date): RealmQuery<E> =
        where(fieldName) { (it as Date?)?.before(value) == false }

    /**
     * Rows whose date is [value] or earlier; a null date never matches.
     */
    fun lessThanOrEqualTo(fieldName: String, value: Date): RealmQuery<E> =
        where(fieldName) { (it as Date?)?.after(value) == false }

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> {
        sortField = fieldName
        this.sortOrder = sortOrder
        return this
    }

    /**
     * Largest value of [fieldName] among the matching rows, or null when none matches.
     */
    fun max(fieldName: String): Number? =
        evaluate().mapNotNull { RealmStore.valueOf(it, fieldName) as Number? }.maxByOrNull { it.toDouble() }

    fun findFirst(): E? = evaluate().firstOrNull()

    /**
     * Live results: they run this query again whenever the store has changed.
     */
    fun findAll(): RealmResults<E> = RealmResults(realm, copy())

    internal fun copy(field: String? = sortField, order: Sort = sortOrder): RealmQuery<E> =
        RealmQuery(realm, clazz).also {
            it.conditions.addAll(conditions)
            it.sortField = field
            it.sortOrder = order
        }

    /**
     * The matching rows now; nulls sort first in ascending order.
     */
    internal fun evaluate(): List<E> {
        val rows = realm.store.rows(clazz).filter { row -> conditions.all { it(row) } }
        val field = sortField ?: return rows
        @Suppress("UNCHECKED_CAST")
        val ascending = Comparator<E> { a, b ->
            compareValues(RealmStore.valueOf(a, field) as Comparable<Any>?, RealmStore.valueOf(b, field) as Comparable<Any>?)
        }
        return rows.sortedWith(if (sortOrder == Sort.DESCENDING) ascending.reversed() else ascending)
    }
}
