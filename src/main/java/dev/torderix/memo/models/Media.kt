/*
 * Model extending RealmObject and Sortable, holding an id, a memoId and a position.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmObject
import java.util.UUID

open class Media : RealmObject, Sortable {
    /**
     * Defaults to a fresh random UUID string for each new instance.
     */
    var id: String = UUID.randomUUID().toString()

    var memoId: String = ""

    override var position: Int = 0
}
