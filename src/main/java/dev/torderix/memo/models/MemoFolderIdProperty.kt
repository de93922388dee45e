/*
 * Gives unbound get and set access to a Memo's folderId, with the Memo passed on each call.
 */
package dev.torderix.memo.models

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MemoFolderIdProperty : MutablePropertyReference1Impl(
    Memo::class.java,
    "folderId",
    "getFolderId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Memo).folderId

    /**
     * The nullable cast lets null through to folderId.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Memo).folderId = value as String?
    }
}
