/*
 * Gives unbound get and set access to a Memo's updatedDateTimestamp; one shared object serves
 * every Memo, because each call passes its receiver.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmInstant

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MemoUpdatedDateTimestampProperty : MutablePropertyReference1Impl(
    Memo::class.java,
    "updatedDateTimestamp",
    "getUpdatedDateTimestamp()Lio/github/zentelin/krdb/types/RealmInstant;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Memo).updatedDateTimestamp

    /**
     * A null or non-RealmInstant value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Memo).updatedDateTimestamp = value as RealmInstant
    }
}
