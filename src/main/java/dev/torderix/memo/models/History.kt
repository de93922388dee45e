/*
 * Holds one saved body text linked to a memo by memoId, storing its update time as a RealmInstant
 * and exposing it as an Instant.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmInstant
import io.github.zentelin.krdb.types.RealmObject
import io.github.zentelin.krdb.types.annotations.Ignore
import java.time.Instant
import java.util.UUID

class History : RealmObject {
    /**
     * A random UUID string is generated for each new instance.
     */
    var id: String = UUID.randomUUID().toString()
    var memoId: String = ""
    var body: String = ""
    var updatedDateTimestamp: RealmInstant = RealmInstant.now()

    // Not stored; reads and writes go through updatedDateTimestamp
    @Ignore
    var updatedDate: Instant by RealmInstantDelegate(::updatedDateTimestamp)
}
