/*
 * Replaces the contents of one dictionary property of a managed Memo when invoked, using the
 * entries of value given at construction. That value must be a RealmAny, and updatePolicy and
 * cache go to putAll unchanged. The file-level suppression lets it call the library's internal
 * declarations.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.realmAnyMapOperator
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.RealmInterop
import io.github.zentelin.krdb.internal.interop.RealmMapT
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

class MemoMapSetter16(
    val obj: RealmObjectReference<Memo>,
    val key: io.github.zentelin.krdb.internal.interop.PropertyKey,
    val value: Any?,
    val updatePolicy: UpdatePolicy,
    val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Unit> {
    override fun invoke(realmValue: RealmAny) {
        val ptr: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(obj.objectPointer, key)
        // Clearing first means keys absent from the new value are dropped: stored {a: 1} with
        // value {b: 2} ends as {b: 2}.
        RealmInterop.realm_dictionary_clear(ptr)
        val map = realmAnyMapOperator(obj.mediator, obj.owner, ptr, false, false)
        map.putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
