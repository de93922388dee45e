/*
 * Gives unbound get and set access to a Memo's id; set takes only a non-null String, and any other
 * value fails the cast.
 */
package dev.torderix.memo.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MemoIdProperty : MutablePropertyReference1Impl(
    Memo::class.java,
    "id",
    "getId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Memo).id

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Memo).id = value as String
    }
}
