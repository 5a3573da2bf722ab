// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
