/*
 * Sets one object link property of a managed Memo from a RealmAny. It first checks that the Memo
 * is still valid. It then accepts a managed target only when that target has the same owner as the
 * Memo, and copies an unmanaged target in with copyToRealm. Finally it writes the target's
 * reference, or null, through a transport made by a memory-tracking allocator. The file-level
 * suppression lets it call the library's internal declarations.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectHelper
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.copyToRealm
import io.github.zentelin.krdb.internal.realmObjectReference
import io.github.zentelin.krdb.internal.interop.JvmMemTrackingAllocator
import io.github.zentelin.krdb.internal.interop.MemTrackingAllocator
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

class MemoObjectSetter10(
    val obj: RealmObjectReference<Memo>,
    val key: io.github.zentelin.krdb.internal.interop.PropertyKey,
    val updatePolicy: UpdatePolicy,
    val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Unit> {
    override fun invoke(realmValue: RealmAny) {
        // A null result skips the ownership checks and passes a null reference on to the write.
        var value: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        obj.checkValid()
        val mediator = obj.mediator
        val owner = obj.owner
        if (value != null) {
            val reference = value.realmObjectReference
            if (reference != null) {
                // A managed object from a different owner is rejected instead of linked.
                if (reference.owner != owner) {
                    throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                }
            } else {
                // Unmanaged objects are copied into the realm before being linked
                value = copyToRealm(mediator, owner.asValidLiveRealmReference(), value, updatePolicy, cache)
            }
        }
        // Read after any copy, so the link uses the copied object's reference.
        val linkedReference = value?.realmObjectReference
        val allocator: MemTrackingAllocator = JvmMemTrackingAllocator()
        try {
            RealmObjectHelper.setValueTransportByKey(obj, key, allocator.realmObjectTransport(linkedReference))
        } finally {
            // Released only after the write has used the transport, or when the write throws.
            allocator.free()
        }
    }
}
