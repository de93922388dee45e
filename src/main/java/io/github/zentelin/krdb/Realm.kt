/*
 * Declares the database handle, with blocking and suspending writes, queries, copying to another
 * configuration, a change flow and closing, plus companion helpers. open casts the configuration
 * to InternalConfiguration and delegates to RealmImpl.create, so any configuration passed in must
 * implement that type. deleteRealm and compactRealm do nothing when no file exists at the
 * configuration path.
 */
package io.github.zentelin.krdb

import io.github.zentelin.krdb.internal.InternalConfiguration
import io.github.zentelin.krdb.internal.RealmImpl
import io.github.zentelin.krdb.internal.interop.RealmInterop
import io.github.zentelin.krdb.internal.interop.use
import io.github.zentelin.krdb.internal.platform.fileExists
import io.github.zentelin.krdb.internal.platform.isWindows
import io.github.zentelin.krdb.notifications.RealmChange
import io.github.zentelin.krdb.query.RealmQuery
import io.github.zentelin.krdb.types.TypedRealmObject

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

interface Realm : TypedRealm {

    fun <R> writeBlocking(block: MutableRealm.() -> R): R

    suspend fun <R> write(block: MutableRealm.() -> R): R

    override fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T>

    fun writeCopyTo(targetConfiguration: Configuration)

    fun asFlow(): Flow<RealmChange<Realm>>

    fun close()

    companion object {

        const val ENCRYPTION_KEY_LENGTH: Int = 64

        const val DEFAULT_FILE_NAME: String = "default.realm"

        const val DEFAULT_LOG_TAG: String = "REALM"

        // A 100 MB file with 40 MB used gives a ratio of 0.4, so it is compacted; a 40 MB file is
        // never compacted, however little of it is used.
        val DEFAULT_COMPACT_ON_LAUNCH_CALLBACK: CompactOnLaunchCallback = CompactOnLaunchCallback { totalBytes, usedBytes ->
            // Compact if the file is over 50MB in size and less than 50% 'used'
            totalBytes > 50 * 1024 * 1024 && usedBytes / totalBytes.toDouble() <= .5
        }

        fun open(configuration: Configuration): Realm  {
            return RealmImpl.create(configuration as InternalConfiguration)
        }

        fun deleteRealm(configuration: Configuration) {
            if (!fileExists(configuration.path)) return
            RealmInterop.realm_delete_files(configuration.path)
        }

        fun compactRealm(configuration: Configuration): Boolean {
            // This check runs before the file check, so Windows throws even when no file exists.
            if (isWindows()) {
                throw NotImplementedError("Realm.compact() is not supported on Windows. See https://github.com/realm/realm-core/issues/4111 for more information.")
            }
            if (!fileExists(configuration.path)) return false
            val conf = configuration as InternalConfiguration
            // The file is opened natively under a scheduler created for this call. The finally
            // block closes the native handle even when realm_compact throws, and realm_compact's
            // result is returned.
            return RealmInterop.realm_create_scheduler().use { scheduler ->
                val realmPtr = RealmInterop.realm_open(conf.createNativeConfiguration(), scheduler).first
                try {
                    RealmInterop.realm_compact(realmPtr)
                } finally {
                    RealmInterop.realm_close(realmPtr)
                }
            }
        }
    }
}
