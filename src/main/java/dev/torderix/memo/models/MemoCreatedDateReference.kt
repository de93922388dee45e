/*
 * Gives get and set access to the createdDateTimestamp of the one Memo fixed at construction,
 * unlike MemoCreatedDateTimestampProperty, which takes the Memo on each call.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmInstant

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference bound to a single Memo instance
internal class MemoCreatedDateReference(boundReceiver: Any?) : MutablePropertyReference0Impl(
    boundReceiver,
    Memo::class.java,
    "createdDateTimestamp",
    "getCreatedDateTimestamp()Lio/github/zentelin/krdb/types/RealmInstant;",
    0
) {
    override fun get(): Any? = (receiver as Memo).createdDateTimestamp

    /**
     * A value that is not a RealmInstant fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Memo).createdDateTimestamp = value as RealmInstant
    }
}
