/*
 * Exposes Memo.updatedDateTimestamp as a mutable property reference whose get and set act on the
 * bound receiver.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmInstant
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to Memo.updatedDateTimestamp
internal class MemoUpdatedDateProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    Memo::class.java,
    "updatedDateTimestamp",
    "getUpdatedDateTimestamp()Lio/github/zentelin/krdb/types/RealmInstant;",
    0,
) {
    override fun get(): Any? {
        return (receiver as Memo).updatedDateTimestamp
    }

    /**
     * Both receiver and value are cast, so a null or non-RealmInstant value throws.
     */
    override fun set(value: Any?) {
        (receiver as Memo).updatedDateTimestamp = value as RealmInstant
    }
}
