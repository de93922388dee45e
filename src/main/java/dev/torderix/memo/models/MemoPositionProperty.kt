/*
 * Gives unbound get and set access to a Memo's Int position.
 */
package dev.torderix.memo.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MemoPositionProperty : MutablePropertyReference1Impl(
    Memo::class.java,
    "position",
    "getPosition()I",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Memo).position

    /**
     * Any Number is narrowed with toInt: 2.9 becomes 2, and 4294967297L wraps to 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Memo).position = (value as Number).toInt()
    }
}
