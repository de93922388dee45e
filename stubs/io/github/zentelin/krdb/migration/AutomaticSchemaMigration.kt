// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.migration

import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject
import io.github.zentelin.krdb.dynamic.DynamicRealm
import io.github.zentelin.krdb.dynamic.DynamicRealmObject

/**
 * Runs when a file of an older schema version is opened. Before it runs, each object already has
 * its new form: the properties that kept their name keep their value, new ones have the value
 * that the class's constructor gives.
 */
fun interface AutomaticSchemaMigration {
    fun migrate(migrationContext: MigrationContext)

    interface MigrationContext {
        val oldRealm: DynamicRealm

        /**
         * Calls block for each object of className in the old file, with the same object in the
         * new schema, or null when the new schema has no such class.
         */
        fun enumerate(
            className: String,
            block: (oldObject: DynamicRealmObject, newObject: DynamicMutableRealmObject?) -> Unit,
        )
    }
}
