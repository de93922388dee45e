// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb

import io.github.zentelin.krdb.internal.InternalConfiguration
import io.github.zentelin.krdb.internal.platform.appFilesDir
import io.github.zentelin.krdb.migration.AutomaticSchemaMigration
import io.github.zentelin.krdb.types.TypedRealmObject
import java.io.File
import kotlin.reflect.KClass

interface Configuration {
    val path: String
}

fun interface CompactOnLaunchCallback {
    fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean
}

class RealmConfiguration private constructor(
    override val path: String,
    override val schema: Set<KClass<out TypedRealmObject>>,
    override val schemaVersion: Long,
    override val migration: AutomaticSchemaMigration?,
) : InternalConfiguration {

    class Builder(private val schema: Set<KClass<out TypedRealmObject>>) {
        private var schemaVersion = 0L
        private var migration: AutomaticSchemaMigration? = null

        fun schemaVersion(schemaVersion: Long): Builder = apply { this.schemaVersion = schemaVersion }

        fun migration(migration: AutomaticSchemaMigration): Builder = apply { this.migration = migration }

        // The file is default.realm in the app's files directory.
        fun build(): RealmConfiguration =
            RealmConfiguration(File(appFilesDir(), Realm.DEFAULT_FILE_NAME).path, schema, schemaVersion, migration)
    }
}
