/*
 * Replaces the contents of one list property of a managed Memo when invoked. The new elements come
 * from value given at construction, which must be a RealmAny, and the result is whatever insertAll
 * returns. The file-level suppression lets it call the library's internal declarations.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.realmAnyListOperator
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.RealmInterop
import io.github.zentelin.krdb.internal.interop.RealmListT
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

class MemoListSetter11(
    val obj: RealmObjectReference<Memo>,
    val key: io.github.zentelin.krdb.internal.interop.PropertyKey,
    val value: Any?,
    val updatePolicy: UpdatePolicy,
    val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Any?> {
    override fun invoke(realmValue: RealmAny): Any? {
        val ptr: NativePointer<RealmListT> = RealmInterop.realm_set_list(obj.objectPointer, key)
        // Clearing first makes the list hold exactly the new elements: stored [a, b] with value
        // [x] becomes [x], not [x, a, b].
        RealmInterop.realm_list_clear(ptr)
        val list = realmAnyListOperator(obj.mediator, obj.owner, ptr, false, false)
        return list.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
