// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal

import io.github.zentelin.krdb.Configuration
import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.Realm
import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject
import io.github.zentelin.krdb.dynamic.DynamicRealm
import io.github.zentelin.krdb.dynamic.DynamicRealmObject
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.platform.fileExists
import io.github.zentelin.krdb.migration.AutomaticSchemaMigration
import io.github.zentelin.krdb.notifications.InitialRealm
import io.github.zentelin.krdb.notifications.RealmChange
import io.github.zentelin.krdb.notifications.UpdatedRealm
import io.github.zentelin.krdb.query.RealmQuery
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.TypedRealmObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

interface InternalConfiguration : Configuration {
    val schema: Set<KClass<out TypedRealmObject>>
    val schemaVersion: Long
    val migration: AutomaticSchemaMigration?

    fun createNativeConfiguration(): NativePointer<Any> = NativePointer(this)
}

// The realms open on one file share its write lock and its last written snapshot, so each sees
// the others' writes.
private class SharedFile {
    val lock = ReentrantLock()
    val snapshot = MutableStateFlow<Snapshot?>(null)
}

private val sharedFiles = ConcurrentHashMap<String, SharedFile>()

internal val liveTransactions = CopyOnWriteArraySet<MutableRealmImpl>()

/**
 * Reads the file when opened and writes it at the end of each write transaction. Objects found
 * outside a transaction are copies made at find(): changing them stores nothing.
 */
class RealmImpl private constructor(private val config: InternalConfiguration) : Realm {
    override val configuration: Configuration get() = config
    private val classes = config.schema.associateBy { it.simpleName!! }
    private val shared = sharedFiles.getOrPut(config.path) { SharedFile() }
    @Volatile private var closed = false

    private fun current(): Snapshot {
        check(!closed) { "This realm has been closed" }
        return shared.snapshot.value!!
    }

    private fun load() = shared.lock.withLock {
        val schema = classes.mapValues { (_, clazz) -> Mediator.properties(clazz).map { it.name } }
        val stored = if (fileExists(config.path)) Storage.read(config.path, classes) else null
        val snapshot = when {
            stored == null -> Snapshot(config.schemaVersion, schema, emptyMap())
            // A file whose schema version is higher than the configuration's is used as stored,
            // and a changed schema at the same version goes unnoticed; the library refuses to open
            // the file in both cases.
            stored.version < config.schemaVersion -> migrate(stored, schema)
            else -> stored
        }
        if (snapshot !== stored) Storage.write(config.path, snapshot)
        shared.snapshot.value = snapshot
    }

    private fun migrate(old: Snapshot, schema: Map<String, List<String>>): Snapshot {
        val rows = classes.mapValues { (name, clazz) ->
            old.rows[name].orEmpty().map { row ->
                Mediator.toRow(Mediator.newInstance(clazz)).toMutableMap()
                    .apply { putAll(row.filterKeys { it in schema.getValue(name) }) }
            }
        }
        config.migration?.migrate(object : AutomaticSchemaMigration.MigrationContext {
            override val oldRealm = DynamicRealm(old.version, old.schema)

            override fun enumerate(
                className: String,
                block: (oldObject: DynamicRealmObject, newObject: DynamicMutableRealmObject?) -> Unit,
            ) = old.rows[className].orEmpty().forEachIndexed { index, row ->
                block(DynamicRealmObject(className, row),
                      rows[className]?.get(index)?.let { DynamicMutableRealmObject(className, it) })
            }
        })
        return Snapshot(config.schemaVersion, schema, rows)
    }

    // Setting a property on an object found here only changes that detached copy, whereas the
    // library throws when a frozen object is changed outside a write.
    override fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T> =
        QueryImpl<T, Map<String, Any?>>(
            { current().rows[clazz.simpleName].orEmpty() },
            { row, property -> row[property] },
            { clazz.java.cast(Mediator.fromRow(clazz, it)) },
        ).query(query, *args)

    // A block that throws stores nothing.
    override fun <R> writeBlocking(block: MutableRealm.() -> R): R = shared.lock.withLock {
        val transaction = MutableRealmImpl(this, current())
        liveTransactions += transaction
        try {
            val result = transaction.block()
            val snapshot = transaction.commit()
            Storage.write(config.path, snapshot)
            shared.snapshot.value = snapshot
            result
        } finally {
            transaction.isOpen = false
            liveTransactions -= transaction
        }
    }

    override suspend fun <R> write(block: MutableRealm.() -> R): R =
        withContext(Dispatchers.IO) { writeBlocking(block) }

    override fun writeCopyTo(targetConfiguration: Configuration) =
        Storage.write(targetConfiguration.path, current())

    override fun asFlow(): Flow<RealmChange<Realm>> = flow {
        var initial = true
        shared.snapshot.collect {
            emit(if (initial) InitialRealm<Realm>(this@RealmImpl) else UpdatedRealm<Realm>(this@RealmImpl))
            initial = false
        }
    }

    override fun close() {
        closed = true
    }

    companion object {
        fun create(configuration: InternalConfiguration): RealmImpl = RealmImpl(configuration).apply { load() }
    }
}

class MutableRealmImpl internal constructor(
    private val realm: RealmImpl,
    private val base: Snapshot,
) : MutableRealm {
    override val configuration: Configuration get() = realm.configuration
    @Volatile internal var isOpen = true
    // Per class name, its objects as this transaction has them; filled on first use.
    private val objects = HashMap<String, MutableList<TypedRealmObject>>()

    private fun objectsOf(clazz: KClass<*>): MutableList<TypedRealmObject> =
        objects.getOrPut(clazz.simpleName!!) {
            base.rows[clazz.simpleName].orEmpty().mapTo(mutableListOf()) {
                Mediator.fromRow(clazz, it) as TypedRealmObject
            }
        }

    override fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T> =
        QueryImpl<T, TypedRealmObject>({ objectsOf(clazz) }, Mediator::get, { clazz.java.cast(it) })
            .query(query, *args)

    /**
     * Primary keys are not checked, so each call adds another object, whereas the library throws
     * on a duplicate primary key under its default update policy.
     */
    override fun <T : TypedRealmObject> copyToRealm(instance: T): T {
        @Suppress("UNCHECKED_CAST")
        val copy = Mediator.fromRow(instance::class, Mediator.toRow(instance)) as T
        objectsOf(instance::class) += copy
        return copy
    }

    override fun delete(deleteable: BaseRealmObject) {
        require(objectsOf(deleteable::class).removeAll { it === deleteable }) {
            "Only an object found or copied in this write transaction can be deleted"
        }
    }

    internal fun manages(obj: Any): Boolean = objects.values.any { list -> list.any { it === obj } }

    fun asValidLiveRealmReference(): MutableRealmImpl = apply {
        check(isOpen) { "The write transaction has ended" }
    }

    internal fun commit() = Snapshot(
        base.version,
        base.schema,
        base.rows + objects.mapValues { (_, list) -> list.map(Mediator::toRow) },
    )
}
