// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

/**
 * Marks a class whose objects the store can keep; the bound of the generic Realm methods.
 */
interface RealmModel
