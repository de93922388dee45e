/*
 * Sets a Memo object's link property from a RealmAny. invoke takes the linked object out of
 * realmValue and hands it to setRealmObject, which links an existing managed object, copies an
 * unmanaged one into the realm first, or stores an empty link. It then writes the result through a
 * transport whose memory is freed afterwards.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.torderix.memo.models

import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.RealmObjectHelper
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.copyToRealm
import io.github.zentelin.krdb.internal.getRealmObjectReference
import io.github.zentelin.krdb.internal.interop.JvmMemTrackingAllocator
import io.github.zentelin.krdb.internal.interop.MemTrackingAllocator
import io.github.zentelin.krdb.internal.interop.PropertyKey
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny

internal class MemoObjectWriter(
    private val obj: RealmObjectReference<Memo>,
    private val key: PropertyKey,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Unit {
    fun RealmObjectReference<out BaseRealmObject>.setRealmObject(
        key: PropertyKey,
        value: BaseRealmObject?,
        updatePolicy: UpdatePolicy,
        cache: MutableMap<BaseRealmObject, BaseRealmObject>,
    ) {
        // checkValid runs before the value is looked at or copied.
        checkValid()
        val valueRoLink: RealmObjectReference<out BaseRealmObject>? =
            if (value != null) {
                val valueRo: RealmObjectReference<out BaseRealmObject>? = getRealmObjectReference(value)
                if (valueRo != null) {
                    // A managed value must share this object's owner; if not, require throws
                    // IllegalArgumentException and nothing is written. A matching value is linked
                    // directly, without a copy.
                    require(valueRo.owner == owner) {
                        "Cannot import an outdated object. Use findLatest(object) to find an\n" +
                                "up-to-date version of the object in the given context before importing\n" +
                                "it."
                    }
                    valueRo
                } else {
                    // Copy to Realm
                    val copy: BaseRealmObject =
                        copyToRealm(
                            mediator,
                            owner.asValidLiveRealmReference(),
                            value,
                            updatePolicy,
                            cache,
                        )
                    // An unmanaged value is copied in with the same updatePolicy and cache, and
                    // the link targets that copy rather than the value passed in.
                    getRealmObjectReference(copy)
                }
            } else {
                // A null value gives a null link, which still goes through the transport.
                null
            }

        // The transport lives in memory tracked by this allocator, so it must stay unfreed until
        // setValueTransportByKey returns, and is freed even when that throws.
        val allocator: MemTrackingAllocator = JvmMemTrackingAllocator()
        try {
            RealmObjectHelper.setValueTransportByKey(
                this,
                key,
                allocator.realmObjectTransport(valueRoLink),
            )
        } finally {
            allocator.free()
        }
    }
    override fun invoke(realmValue: RealmAny) {
        obj.setRealmObject(
            key,
            realmValue.asRealmObject(),
            updatePolicy,
            cache,
        )
    }
}
