// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal.interop

import io.github.zentelin.krdb.internal.InternalConfiguration
import io.github.zentelin.krdb.internal.Mediator
import io.github.zentelin.krdb.internal.Snapshot
import io.github.zentelin.krdb.internal.Storage
import java.io.File

/**
 * The index of a property among its class's stored properties.
 */
typealias PropertyKey = Long

/**
 * Here a pointer holds a plain object, so there is nothing to release.
 */
class NativePointer<T>(val target: Any?)

inline fun <T : NativePointer<*>, R> T.use(block: (T) -> R): R = block(this)

interface RealmListT

interface RealmMapT

interface RealmObjectInterop {
    val objectPointer: NativePointer<Any>
}

class RealmValue(val value: Any?)

interface MemTrackingAllocator {
    fun realmObjectTransport(value: RealmObjectInterop?): RealmValue

    fun free()
}

class JvmMemTrackingAllocator : MemTrackingAllocator {
    override fun realmObjectTransport(value: RealmObjectInterop?) = RealmValue(value?.objectPointer?.target)

    override fun free() {}
}

object RealmInterop {
    fun realm_delete_files(path: String) {
        File(path).delete()
    }

    fun realm_create_scheduler(): NativePointer<Any> = NativePointer(Thread.currentThread())

    // The realm opened here is the file's path with its content as it is on disk; the second
    // value tells whether the file was created, which opening never does here.
    fun realm_open(config: NativePointer<Any>, scheduler: NativePointer<Any>): Pair<NativePointer<Any>, Boolean> {
        val path = (config.target as InternalConfiguration).path
        return NativePointer<Any>(path to Storage.read(path, emptyMap())) to false
    }

    // The file holds no free space, so compacting writes its content out afresh.
    @Suppress("UNCHECKED_CAST")
    fun realm_compact(realm: NativePointer<Any>): Boolean {
        val (path, snapshot) = realm.target as Pair<String, Snapshot>
        Storage.write(path, snapshot)
        return true
    }

    fun realm_close(realm: NativePointer<Any>) {}

    fun realm_set_list(obj: NativePointer<*>, key: PropertyKey): NativePointer<RealmListT> =
        NativePointer(mutableListOf<Any?>().also { Mediator.set(obj.target!!, key, it) })

    fun realm_list_clear(list: NativePointer<RealmListT>) = (list.target as MutableList<*>).clear()

    fun realm_set_dictionary(obj: NativePointer<*>, key: PropertyKey): NativePointer<RealmMapT> =
        NativePointer(mutableMapOf<String, Any?>().also { Mediator.set(obj.target!!, key, it) })

    fun realm_dictionary_clear(map: NativePointer<RealmMapT>) = (map.target as MutableMap<*, *>).clear()
}
