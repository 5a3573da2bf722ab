// Stand-in for the Realm database library (io.realm), which cannot load on the JVM. The in-memory
// store has no schema versions, so this is never thrown; it exists for the callers that catch it.
package io.realm.exceptions

class RealmMigrationNeededException(message: String) : RuntimeException(message)
