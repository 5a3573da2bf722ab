// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm.annotations

/**
 * Marks the field whose value keys the object in the store.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
