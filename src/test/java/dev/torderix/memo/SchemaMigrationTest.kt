package dev.torderix.memo

import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.Realm
import io.github.zentelin.krdb.RealmConfiguration
import io.github.zentelin.krdb.ext.query
import io.github.zentelin.krdb.types.RealmInstant
import io.github.zentelin.krdb.types.RealmObject
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import dev.torderix.memo.models.History as AppHistory
import dev.torderix.memo.models.Memo as AppMemo

/** A database file of schema 4 is migrated when the app first opens its store. */
@RunWith(RobolectricTestRunner::class)
class SchemaMigrationTest {
    /** Memo as schema 4 stored it: the dates under their old names. */
    class Memo : RealmObject {
        var id = ""
        var body = ""
        var createdDate = RealmInstant.from(0, 0)
        var updatedDate = RealmInstant.from(0, 0)
    }

    /** History as schema 4 stored it. */
    class History : RealmObject {
        var id = ""
        var memoId = ""
        var body = ""
        var updatedDate = RealmInstant.from(0, 0)
    }

    @Test
    fun oldDatesMoveIntoTheTimestampFields() {
        val created = RealmInstant.from(1_600_000_000, 0)
        val updated = RealmInstant.from(1_650_000_000, 500)
        // Written through the store before the app opens it.
        val old = Realm.open(RealmConfiguration.Builder(setOf(Memo::class, History::class)).schemaVersion(4).build())
        old.writeBlocking {
            copyToRealm(Memo().apply { id = "m4"; body = "from schema 4"; createdDate = created; updatedDate = updated })
            copyToRealm(History().apply { id = "h4"; memoId = "m4"; body = "from schema 4"; updatedDate = created })
        }
        old.close()

        launchMain()

        val memo = RealmStore.realm.query<AppMemo>("id == $0", "m4").first().find()!!
        assertEquals("from schema 4", memo.body)
        assertEquals(Instant.ofEpochSecond(1_600_000_000), memo.createdDate)
        assertEquals(Instant.ofEpochSecond(1_650_000_000, 500), memo.updatedDate)
        assertEquals(Instant.ofEpochSecond(1_600_000_000), memo.histories().single().updatedDate)
        // The migrated file is stored as the new schema: opening it again keeps the values.
        val reopened = Realm.open(RealmStore.realm.configuration)
        assertEquals(updated, reopened.query<AppMemo>("id == $0", "m4").first().find()!!.updatedDateTimestamp)
        assertEquals(created, reopened.query<AppHistory>("id == $0", "h4").first().find()!!.updatedDateTimestamp)
    }
}
