/*
 * Overwrites a dictionary property of a Memo object in one invoke call. The property is set to a
 * dictionary by key, cleared, then filled with the constructor's value read as a RealmAny
 * dictionary, so old entries never merge with new ones.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.PropertyKey
import io.github.zentelin.krdb.internal.interop.RealmInterop
import io.github.zentelin.krdb.internal.interop.RealmMapT
import io.github.zentelin.krdb.internal.realmAnyMapOperator
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

internal class MemoDictionaryWriterCopy(
    private val obj: RealmObjectReference<Memo>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val dictionary: NativePointer<RealmMapT> =
            RealmInterop.realm_set_dictionary(obj.objectPointer, key)
        // Clear the current dictionary, if any
        RealmInterop.realm_dictionary_clear(dictionary)
        // updatePolicy and cache go straight to putAll. A null or non-RealmAny value fails at the
        // cast only after clearing.
        realmAnyMapOperator(
            obj.mediator,
            obj.owner,
            dictionary,
            false,
            false,
        ).putAll(
            (value as RealmAny).asDictionary(),
            updatePolicy,
            cache,
        )
    }
}
