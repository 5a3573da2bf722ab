// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm.exceptions

/**
 * Thrown when an object is created or copied in under a primary key that is already stored.
 */
class RealmPrimaryKeyConstraintException(message: String) : RuntimeException(message)
