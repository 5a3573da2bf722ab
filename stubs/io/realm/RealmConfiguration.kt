// Stand-in for the Realm database library (io.realm), which cannot load on the JVM.
package io.realm

import java.io.File

/**
 * Names one store: the file a device would use, under the files directory given to Realm.init.
 */
class RealmConfiguration private constructor(
    internal val path: String,
    internal val initialData: Realm.Transaction?
) {

    class Builder {
        private val directory: File = Realm.directory
            ?: throw IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration")
        private var initialData: Realm.Transaction? = null

        /**
         * [transaction] runs once, when the store of this configuration is first opened.
         */
        fun initialData(transaction: Realm.Transaction): Builder {
            initialData = transaction
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(File(directory, "default.realm").path, initialData)
    }
}
