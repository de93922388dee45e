/*
 * Replaces a Memo object's list property with the elements of the constructor's value. invoke sets
 * the property to a list by key, clears it, and inserts the RealmAny list's elements through a
 * list operator, returning whatever insertAll returns.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.PropertyKey
import io.github.zentelin.krdb.internal.interop.RealmInterop
import io.github.zentelin.krdb.internal.interop.RealmListT
import io.github.zentelin.krdb.internal.realmAnyListOperator
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

internal class MemoListWriter(
    private val obj: RealmObjectReference<Memo>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        val list: NativePointer<RealmListT> =
            RealmInterop.realm_set_list(obj.objectPointer, key)
        // Clear the current list, if any
        RealmInterop.realm_list_clear(list)
        // Inserting at index 0 into the emptied list keeps the source order. A null or
        // non-RealmAny value throws at the cast, after the clear.
        return realmAnyListOperator(
            obj.mediator,
            obj.owner,
            list,
            false,
            false,
        ).insertAll(
            0,
            (value as RealmAny).asList(),
            updatePolicy,
            cache,
        )
    }
}
