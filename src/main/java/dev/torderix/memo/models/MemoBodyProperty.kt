/*
 * Gives reflective, unbound get and set access to a Memo's body, with the Memo passed in on each
 * call.
 */
package dev.torderix.memo.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MemoBodyProperty : MutablePropertyReference1Impl(
    Memo::class.java,
    "body",
    "getBody()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Memo).body

    /**
     * A null or non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Memo).body = value as String
    }
}
