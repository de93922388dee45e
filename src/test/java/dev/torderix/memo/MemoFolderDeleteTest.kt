/*
 * Covers two toolbar actions of an open memo: the folder picker and deletion. Each test seeds
 * folders, memos, images or histories, then selects the memo in Preferences before launch. It
 * drives the alert dialog that menuDialog returns. Folder changes are checked after
 * controller.pause. Deletion is checked across the Memo, Media and History rows and the memo's
 * image folder on disk.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.fragments.MemoListFragment
import dev.torderix.memo.models.History
import dev.torderix.memo.models.Media
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.MemoImagePath
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.ext.query
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The editor menu's folder choice and memo deletion. */
@RunWith(RobolectricTestRunner::class)
class MemoFolderDeleteTest {
    @Before
    fun emptyStore() = clearStore()

    private fun MainActivity.menuDialog(itemId: Int): AlertDialog {
        // Fires the menu item directly and returns the latest dialog Robolectric saw, which is the
        // one this item opened.
        findViewById<Toolbar>(R.id.memo_toolbar).menu.performIdentifierAction(itemId, 0)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun folderPickedInTheDialogIsSavedAndNoneClearsIt() {
        val alpha = storeFolder("Alpha", 1)
        val beta = storeFolder("Beta", 2)
        val memo = storeMemo("filed", alpha.id)
        Preferences.selectedMemoId = memo.id
        val controller = launchMain()

        var dialog = controller.get().menuDialog(R.id.menu_memo_folder)
        // Radio buttons are read in view order from the dialog's window: None first, then the
        // folders in their seeded positions, 1 and 2.
        var radios = dialog.window!!.decorView.allViews().filterIsInstance<RadioButton>()
        assertEquals(listOf("None", "Alpha", "Beta"), radios.map { it.text.toString() })
        // Index 1 is Alpha, the memo's stored folder, so the dialog must open with it checked.
        assertTrue(radios[1].isChecked)
        radios[2].performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        controller.pause()
        assertEquals(beta.id, storedMemo(memo.id)!!.folderId)

        // After resume the dialog reopens with Beta checked; picking None at index 0 must store a
        // null folder id.
        controller.resume()
        dialog = controller.get().menuDialog(R.id.menu_memo_folder)
        radios = dialog.window!!.decorView.allViews().filterIsInstance<RadioButton>()
        assertTrue(radios[2].isChecked)
        radios[0].performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        controller.pause()
        assertNull(storedMemo(memo.id)!!.folderId)
    }

    @Test
    fun deleteAfterConfirmationRemovesTheMemoItsImagesAndHistories() {
        val memo = storeMemo("to delete")
        storeImage(memo.id)
        // A history is created from the managed memo inside one write, so the delete below has a
        // History row to remove.
        RealmStore.realm.writeBlocking { query<Memo>("id == $0", memo.id).first().find()!!.createHistory(this) }
        val imageDir = File(MemoImagePath.basePath, memo.id)
        // storeImage must leave exactly one file in the memo's image folder, so the folder's
        // removal later is meaningful.
        assertEquals(1, imageDir.list()!!.size)
        Preferences.selectedMemoId = memo.id
        val activity = launchMain().get()

        // Negative on the confirmation cancels: the memo stays stored and the editor stays shown.
        activity.menuDialog(R.id.menu_memo_delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNotNull(storedMemo(memo.id))
        assertNotNull(activity.shown<MemoFragment>())

        // Positive deletes the memo with its Media and History rows and its image folder, then the
        // list is shown again.
        activity.menuDialog(R.id.menu_memo_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(storedMemo(memo.id))
        assertEquals(0L, RealmStore.realm.query<Media>("memoId == $0", memo.id).count().find())
        assertEquals(0L, RealmStore.realm.query<History>("memoId == $0", memo.id).count().find())
        assertFalse(imageDir.exists())
        assertNotNull(activity.shown<MemoListFragment>())
    }
}
