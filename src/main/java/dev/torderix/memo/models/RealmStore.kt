/*
 * Lazily opens the one shared Realm for Memo, Folder, History and Media, migrating older files on
 * first access. The SYNCHRONIZED lazy makes concurrent first reads wait for a single Realm.open
 * call, and every later read returns the same instance.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.Realm
import io.github.zentelin.krdb.RealmConfiguration
import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject
import io.github.zentelin.krdb.dynamic.DynamicRealmObject
import io.github.zentelin.krdb.migration.AutomaticSchemaMigration
import io.github.zentelin.krdb.types.RealmInstant
import kotlin.LazyThreadSafetyMode

object RealmStore {
    val realm: Realm by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val config = RealmConfiguration.Builder(setOf(Memo::class,
                                                      Folder::class,
                                                      History::class,
                                                      Media::class))
            .schemaVersion(5)
            .migration(AutomaticSchemaMigration { context ->
                // Copy the old date fields into the timestamp fields
                if (context.oldRealm.schemaVersion() <= 4) {
                    // Runs only when upgrading from schema version 4 or below. Each Memo's
                    // createdDate and updatedDate are copied unchanged into the new timestamp
                    // fields, and objects with a null newObj are skipped.
                    context.enumerate("Memo") {oldObj: DynamicRealmObject, newObj: DynamicMutableRealmObject? ->
                        val createdDate = oldObj.getValue("createdDate", RealmInstant::class)
                        val updatedDate = oldObj.getValue("updatedDate", RealmInstant::class)
                        newObj?.set("createdDateTimestamp", createdDate)
                        newObj?.set("updatedDateTimestamp", updatedDate)
                    }

                    // History may be missing from the old schema, so its copy runs only when the
                    // old file defines that class.
                    if (context.oldRealm.schema()["History"] != null) {
                        context.enumerate("History") {oldObj: DynamicRealmObject, newObj: DynamicMutableRealmObject? ->
                            val updatedDate = oldObj.getValue("updatedDate", RealmInstant::class)
                            newObj?.set("updatedDateTimestamp", updatedDate)
                        }
                    }
                }
            })
            .build()
        Realm.open(config)
    }
}
