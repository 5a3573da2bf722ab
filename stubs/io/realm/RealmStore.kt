// Stand-in for the Realm database library (io.realm), which cannot load on the JVM: the in-memory
// object store behind every Realm instance of one configuration.
package io.realm

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.realm.annotations.PrimaryKey
import io.realm.exceptions.RealmPrimaryKeyConstraintException

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * Rows are the model objects themselves, kept per class by primary key, so every managed instance
 * read from any Realm of this store is the same object and sees committed changes. Write
 * transactions are serialised by [writeLock]; [version] grows on every change, so live results know
 * when to re-run their query.
 */
internal class RealmStore {

    val writeLock = ReentrantLock()

    @Volatile var version = 0L
        private set

    private val tables = HashMap<Class<*>, LinkedHashMap<Any?, RealmModel>>()

    private val listeners = CopyOnWriteArrayList<Listener>()

    private class Listener(val source: Any, val listener: Any, val action: () -> Unit)

    @Synchronized
    fun <E : RealmModel> rows(clazz: Class<E>): List<E> =
        tables[clazz]?.values?.map { clazz.cast(it) } ?: emptyList()

    @Synchronized
    fun isManaged(obj: RealmModel): Boolean =
        tables[obj.javaClass]?.get(primaryKeyOf(obj)) === obj

    @Synchronized
    private fun row(clazz: Class<*>, key: Any?): RealmModel? = tables[clazz]?.get(key)

    @Synchronized
    private fun insert(obj: RealmModel) {
        tables.getOrPut(obj.javaClass) { LinkedHashMap() }[primaryKeyOf(obj)] = obj
        (obj as? RealmObject)?.realmStore = this
        version++
    }

    @Synchronized
    fun remove(obj: RealmModel) {
        val table = tables[obj.javaClass] ?: return
        if (table[primaryKeyOf(obj)] === obj) table.remove(primaryKeyOf(obj))
        version++
    }

    @Synchronized
    fun deleteTable(clazz: Class<*>) {
        tables.remove(clazz)
        version++
    }

    @Synchronized
    fun deleteAll() {
        tables.clear()
        version++
    }

    fun <E : RealmModel> createObject(clazz: Class<E>, primaryKeyValue: Any?): E {
        if (row(clazz, primaryKeyValue) != null) {
            throw RealmPrimaryKeyConstraintException("Primary key value already exists: $primaryKeyValue")
        }
        // The no-arg constructor runs the field initialisers, so unset columns get their defaults.
        val obj = clazz.getDeclaredConstructor().newInstance()
        primaryKeyField(clazz).set(obj, primaryKeyValue)
        insert(obj)
        return obj
    }

    /**
     * Returns the stored row for [obj]: [obj] itself when it is already managed, else its values
     * copied onto the stored row of the same key ([update]) or onto a new stored row. Linked objects
     * are stored the same way.
     */
    fun copyToStore(obj: RealmModel, update: Boolean): RealmModel {
        if (isManaged(obj)) return obj
        val stored = row(obj.javaClass, primaryKeyOf(obj))
        if (stored != null && !update) {
            throw RealmPrimaryKeyConstraintException("Primary key value already exists: ${primaryKeyOf(obj)}")
        }
        val target = stored ?: obj.javaClass.getDeclaredConstructor().newInstance()
        for (field in fieldsOf(obj.javaClass).values) {
            val value = field.get(obj)
            field.set(target, when (value) {
                is RealmModel -> copyToStore(value, update)
                is Date -> Date(value.time)
                else -> value
            })
        }
        if (stored == null) insert(target) else markChanged()
        return target
    }

    fun <E : RealmModel> detachedCopy(obj: E): E {
        val copy = obj.javaClass.getDeclaredConstructor().newInstance()
        for (field in fieldsOf(obj.javaClass).values) {
            val value = field.get(obj)
            field.set(copy, when (value) {
                is RealmModel -> detachedCopy(value)
                is Date -> Date(value.time)
                else -> value
            })
        }
        return copy
    }

    /**
     * Finds the row by the primary key in [json] (or creates it with field defaults) and sets the
     * fields [json] names; a nested object is a linked row, created or updated the same way.
     */
    fun createOrUpdateFromJson(clazz: Class<*>, json: JsonObject): RealmModel {
        val keyField = primaryKeyField(clazz)
        val key = fromJson(json.get(keyField.name), keyField.type)
        val obj = row(clazz, key) ?: (clazz.getDeclaredConstructor().newInstance() as RealmModel).also {
            keyField.set(it, key)
            insert(it)
        }
        val fields = fieldsOf(clazz)
        for ((name, element) in json.entrySet()) {
            val field = fields[name] ?: continue
            field.set(obj, if (RealmModel::class.java.isAssignableFrom(field.type) && !element.isJsonNull) {
                createOrUpdateFromJson(field.type, element.asJsonObject)
            } else {
                fromJson(element, field.type)
            })
        }
        markChanged()
        return obj
    }

    private fun fromJson(element: JsonElement?, type: Class<*>): Any? =
        if (element == null || element.isJsonNull) null else when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> element.asInt
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> element.asLong
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> element.asDouble
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> element.asFloat
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> element.asBoolean
            String::class.java -> element.asString
            Date::class.java -> Date(element.asLong)
            else -> throw IllegalArgumentException("Unsupported field type $type")
        }

    @Synchronized
    fun markChanged() {
        version++
    }

    fun notifyListeners() {
        for (entry in listeners) entry.action()
    }

    fun addListener(source: Any, listener: Any, action: () -> Unit) {
        listeners.add(Listener(source, listener, action))
    }

    fun removeListener(source: Any, listener: Any) {
        listeners.removeAll { it.source === source && it.listener === listener }
    }

    companion object {
        private val fieldCache = ConcurrentHashMap<Class<*>, Map<String, Field>>()

        /**
         * The persisted fields of [clazz] and its superclasses by name: every instance field that
         * is not transient (Kotlin `var`s of the model classes keep their property names).
         */
        fun fieldsOf(clazz: Class<*>): Map<String, Field> = fieldCache.getOrPut(clazz) {
            val fields = LinkedHashMap<String, Field>()
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                for (field in c.declaredFields) {
                    if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers)) continue
                    field.isAccessible = true
                    fields.putIfAbsent(field.name, field)
                }
                c = c.superclass
            }
            fields
        }

        fun primaryKeyField(clazz: Class<*>): Field =
            fieldsOf(clazz).values.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
                ?: throw IllegalArgumentException("${clazz.simpleName} has no @PrimaryKey field")

        fun primaryKeyOf(obj: RealmModel): Any? = primaryKeyField(obj.javaClass).get(obj)

        /**
         * Value of [path] on [obj]; a dotted path such as "user.id" follows links, and a null link
         * gives null.
         */
        fun valueOf(obj: Any?, path: String): Any? =
            path.split('.').fold(obj) { current, name ->
                current?.let {
                    (fieldsOf(it.javaClass)[name]
                        ?: throw IllegalArgumentException("Invalid field name: '$name' in ${it.javaClass.simpleName}")).get(it)
                }
            }
    }
}
