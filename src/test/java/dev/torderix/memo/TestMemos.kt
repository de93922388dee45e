package dev.torderix.memo

import android.graphics.Bitmap
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.ext.query
import java.time.Instant

/** Stores a folder as the folder list would. */
fun storeFolder(title: String, position: Int): Folder = RealmStore.realm.writeBlocking {
    copyToRealm(Folder().apply { this.title = title; this.position = position })
}

/** Stores a memo with the given dates (seconds since the epoch) and position. */
fun storeMemo(body: String, folderId: String? = null, position: Int = 0, created: Long = 0, updated: Long = created): Memo =
    RealmStore.realm.writeBlocking {
        copyToRealm(Memo().apply {
            this.body = body
            this.folderId = folderId
            this.position = position
            if (created > 0) createdDate = Instant.ofEpochSecond(created)
            if (updated > 0) updatedDate = Instant.ofEpochSecond(updated)
        })
    }

/** Adds an image to a stored memo as the editor's save does. */
fun storeImage(memoId: String) = RealmStore.realm.writeBlocking {
    val memo = query<Memo>("id == $0", memoId).first().find()!!
    memo.saveImages(this, listOf(MemoFragment.MemoImage(null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))))
}

/** The stored memo of the given id, read again from the store. */
fun storedMemo(id: String): Memo? = RealmStore.realm.query<Memo>("id == $0", id).first().find()

/** Every stored memo, read again from the store. */
fun storedMemos(): List<Memo> = RealmStore.realm.query<Memo>().find().toList()

/** Removes every memo and folder that earlier tests of the class stored. */
fun clearStore() = RealmStore.realm.writeBlocking {
    query<Memo>().find().forEach { it.deleteWithChildren(this) }
    query<Folder>().find().forEach { delete(it) }
}
