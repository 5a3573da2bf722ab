// Stand-in for the Realm database library (io.realm), which cannot load on the JVM: each
// configuration (one per files directory) has one shared in-memory store, and every Realm instance
// opened on it reads and writes those same objects.
package io.realm

import android.content.Context

import com.google.gson.JsonParser

import java.io.File

class Realm private constructor(internal val store: RealmStore) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private var inTransaction = false

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    /**
     * Runs [transaction] in a write transaction and commits it; if it throws, the transaction is
     * ended without notifying listeners (changes already made are kept) and the exception rethrown.
     */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            cancelTransaction()
            throw e
        }
        commitTransaction()
    }

    /**
     * Waits until no other thread is writing to the store. Does not nest on one instance.
     */
    fun beginTransaction() {
        check(!inTransaction) { "The Realm is already in a write transaction" }
        store.writeLock.lock()
        inTransaction = true
    }

    /**
     * Ends the write transaction, then calls every change listener of the store.
     */
    fun commitTransaction() {
        check(inTransaction) { "No write transaction to commit" }
        inTransaction = false
        store.markChanged()
        store.writeLock.unlock()
        store.notifyListeners()
    }

    private fun cancelTransaction() {
        inTransaction = false
        store.markChanged()
        store.writeLock.unlock()
    }

    internal fun checkInTransaction() {
        check(inTransaction) { "Changing Realm data can only be done from inside a transaction" }
    }

    /**
     * Stores a new object made by the no-arg constructor (so field initialisers apply) with
     * [primaryKeyValue] as its primary key.
     */
    fun <E : RealmModel> createObject(clazz: Class<E>, primaryKeyValue: Any?): E {
        checkInTransaction()
        return store.createObject(clazz, primaryKeyValue)
    }

    /**
     * Stores a copy of [realmObject] and returns it; an already managed object is returned as is.
     */
    fun <E : RealmModel> copyToRealm(realmObject: E): E {
        checkInTransaction()
        @Suppress("UNCHECKED_CAST")
        return store.copyToStore(realmObject, false) as E
    }

    /**
     * Copies the values of [realmObject] onto the stored object of the same primary key, so every
     * holder of that managed object sees them, or stores a copy when there is none; returns the
     * managed object.
     */
    fun <E : RealmModel> copyToRealmOrUpdate(realmObject: E): E {
        checkInTransaction()
        @Suppress("UNCHECKED_CAST")
        return store.copyToStore(realmObject, true) as E
    }

    /**
     * A detached copy (linked objects included) that later writes do not change.
     */
    fun <E : RealmModel> copyFromRealm(realmObject: E): E = store.detachedCopy(realmObject)

    fun deleteAll() {
        checkInTransaction()
        store.deleteAll()
    }

    fun delete(clazz: Class<out RealmModel>) {
        checkInTransaction()
        store.deleteTable(clazz)
    }

    /**
     * [json] is an array of objects, read leniently (unquoted names, single quotes). Each object
     * updates the stored row of its primary key, or creates one with field defaults; a nested
     * object is the linked row of its own primary key.
     */
    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: String) {
        checkInTransaction()
        for (element in JsonParser().parse(json).asJsonArray) {
            store.createOrUpdateFromJson(clazz, element.asJsonObject)
        }
    }

    /**
     * The store outlives its instances, so closing only ends a write transaction left open.
     */
    fun close() {
        if (inTransaction) cancelTransaction()
    }

    companion object {
        @Volatile internal var directory: File? = null

        @Volatile private var defaultConfiguration: RealmConfiguration? = null

        private val stores = HashMap<String, RealmStore>()

        /**
         * Records the files directory that new configurations place their store in.
         */
        fun init(context: Context) {
            directory = context.filesDir
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        /**
         * Opens the store of the default configuration, running its initial data the first time.
         * Throws IllegalStateException when no default configuration was set in this process.
         */
        fun getDefaultInstance(): Realm {
            val configuration = defaultConfiguration
                ?: throw IllegalStateException("Call Realm.init(Context) and Realm.setDefaultConfiguration() first")
            synchronized(stores) {
                stores[configuration.path]?.let { return Realm(it) }
                val store = RealmStore()
                stores[configuration.path] = store
                val realm = Realm(store)
                configuration.initialData?.let { realm.executeTransaction(it) }
                return realm
            }
        }
    }
}
