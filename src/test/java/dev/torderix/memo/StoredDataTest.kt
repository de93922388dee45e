/*
 * Drives the app through its main activity to add a memo and type its body, then in one write
 * transaction stores a folder and an image for that memo. It then reads everything back through a
 * second realm opened on the same configuration. Pausing the activity must store the typed body,
 * since the query straight after the pause expects to find it.
 */
package dev.torderix.memo

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.History
import dev.torderix.memo.models.Media
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.Realm
import io.github.zentelin.krdb.ext.query
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the app writes is in the database file, read back by a second open. */
@RunWith(RobolectricTestRunner::class)
class StoredDataTest {
    @Test
    fun memosFoldersHistoriesAndMediaSurviveARestart() {
        val controller = launchMain()
        val activity = controller.get()
        activity.findViewById<View>(R.id.memo_list_add).performClick()
        idle()
        activity.findViewById<EditText>(R.id.memoEditText).setText("stored on disk")
        controller.pause()
        val memo = RealmStore.realm.query<Memo>("body == $0", "stored on disk").first().find()!!
        // A folder and an image, and a change to the memo found inside the write.
        val folder = Folder().apply { title = "Kept folder" }
        RealmStore.realm.writeBlocking {
            copyToRealm(folder)
            // The memo from the earlier query was found outside a transaction, so changes made to
            // it would not be stored; this one is live.
            query<Memo>("id == $0", memo.id).first().find()!!.apply {
                folderId = folder.id
                saveImages(this@writeBlocking, listOf(MemoFragment.MemoImage(null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))))
            }
        }

        val reopened = Realm.open(RealmStore.realm.configuration)
        val stored = reopened.query<Memo>("id == $0", memo.id).first().find()!!
        assertEquals("stored on disk", stored.body)
        // The folder and image write is expected to leave the updated date as the pause stored it.
        assertEquals(memo.updatedDate, stored.updatedDate)
        assertEquals("Kept folder", reopened.query<Folder>("id == $0", stored.folderId).first().find()!!.title)
        assertEquals(listOf("stored on disk"), reopened.query<History>("memoId == $0", memo.id).find().map { it.body })
        val media = reopened.query<Media>("memoId == $0", memo.id).find().single()
        // A width of 4 matches the 4 by 4 bitmap saved above, read back through the media row's
        // id.
        assertEquals(4, stored.image(media.id)!!.width)
        reopened.close()
    }
}
