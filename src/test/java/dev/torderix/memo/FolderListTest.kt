/*
 * Drives the folder screen through its real views. Each test empties or seeds the Realm folder
 * table, launches the main activity and opens the folder screen from the memo list toolbar. It
 * then acts through dialog buttons, row clicks and touch events. The helpers share state only
 * through the Realm store, the Preferences object and the latest alert dialog Robolectric
 * recorded, so each press or enter acts on whichever dialog the step before left showing. Titles
 * are read back from Folder.list(), so checks on order and content rest on the store rather than
 * on the adapter.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import dev.torderix.memo.fragments.FolderListFragment
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The folder screen from the memo list's "edit" menu. */
@RunWith(RobolectricTestRunner::class)
class FolderListTest {
    /** Opens the folder screen over a store that holds the given folders alone, unpaid. */
    private fun openFolders(count: Int = 0): RecyclerView {
        // The whole table is cleared in one blocking write before seeding, so folders left by an
        // earlier test cannot change the counts. Seeded titles run F1 to Fcount, with position
        // equal to n; a count of 0 leaves the table empty.
        RealmStore.realm.writeBlocking {
            query(Folder::class, "TRUEPREDICATE").find().forEach { delete(it) }
            (1..count).forEach { n -> copyToRealm(Folder().apply { title = "F$n"; position = n }) }
        }
        // Cleared before launch so the screen starts without Premium; a test that needs Premium
        // sets it later.
        Preferences.premiumExpiresAt = null
        val activity = launchMain().get()
        // Fires the toolbar's edit item directly instead of tapping the menu, which reaches the
        // same folder screen.
        activity.findViewById<Toolbar>(R.id.memo_list_toolbar).menu.performIdentifierAction(R.id.menuMemoListEdit, 0)
        idle(100)
        assertNotNull(activity.shown<FolderListFragment>())
        return activity.findViewById(R.id.folder_list_recycle_view)
    }

    /**
     * Fetched fresh on each call, so a helper called after a button press acts on the dialog that
     * press opened, not on one held from earlier.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun press(which: Int, dialog: AlertDialog = dialog()) {
        dialog.getButton(which).performClick()
        idle(100)
    }

    /** Types into the folder form that is showing and saves it. */
    private fun enter(title: String) {
        (shadowOf(dialog()).view as EditText).setText(title)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    private fun add(list: RecyclerView, title: String) {
        list.rootView.findViewById<android.view.View>(R.id.folder_list_add).performClick()
        idle(100)
        // The add button opens the folder form, and enter then fills and saves it; the idle in
        // between lets the form appear first.
        enter(title)
    }

    /**
     * Only rows the RecyclerView has laid out have a view holder, so the !! throws for a position
     * off screen or out of range.
     */
    private fun row(list: RecyclerView, index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

    private fun titles() = Folder.list().map { it.title }

    /**
     * Stores a memo filed in the folder, its body set to the folder's title. Through also, it
     * returns the object built here rather than the managed copy, so its id can still be queried
     * after the folder is deleted.
     */
    private fun memoIn(folder: Folder) = Memo().apply { folderId = folder.id; body = folder.title }
        .also { memo -> RealmStore.realm.writeBlocking { copyToRealm(memo) } }

    
    /** Long-presses a row and drags it onto another, as a finger would. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val start = row(list, from)
        val x = start.width / 2f
        val fromY = (start.top + start.bottom) / 2f
        // Half a row past the target's centre, so that the dragged row passes the target's edge.
        val toY = fromY + (row(list, to).let { (it.top + it.bottom) / 2f } - fromY) * 1.5f
        // Every event reuses this one down time, so the list reads them as one gesture.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            idle(20)
        }
        send(MotionEvent.ACTION_DOWN, fromY)
        // The long pause after the down event lets the long-press timeout pass before any move
        // arrives, so the row is picked up for dragging.
        idle(1000)
        // Eleven moves, steps 0 to 10, walk y from fromY to toY in tenths, so the row crosses the
        // target's edge gradually instead of jumping.
        for (step in 0..10) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * step / 10)
        send(MotionEvent.ACTION_UP, toY)
    }

    @Test
    fun addRenameDeleteWithMemosAndReorder() {
        val list = openFolders()
        add(list, "Work")
        add(list, "Home")
        add(list, "Trip")
        assertEquals(listOf("Work", "Home", "Trip"), titles())
        assertEquals(3, list.adapter!!.itemCount)

        // A row click opens a dialog whose positive button leads to the title form; enter then
        // saves the new title.
        row(list, 1).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        enter("House")
        assertEquals(listOf("Work", "House", "Trip"), titles())

        // Deleting a folder takes its memos along, after two confirmations.
        val (work, house) = Folder.list()
        // Memos are stored in two folders, so the check can tell the deleted folder's memo from
        // one that must survive.
        val workMemo = memoIn(work)
        val houseMemo = memoIn(house)
        row(list, 0).performClick()
        // Neutral on the row dialog starts the delete. After the first positive all three folders
        // still exist; only the second positive deletes.
        press(DialogInterface.BUTTON_NEUTRAL)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(3, Folder.list().size)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("House", "Trip"), titles())
        assertTrue(storedMemo(workMemo.id) == null && storedMemo(houseMemo.id) != null)
        assertEquals(2, list.adapter!!.itemCount)

        // Dragging row 0 onto row 1 puts Trip before House, and the new order is read back from
        // the store.
        drag(list, 0, 1)
        assertEquals(listOf("Trip", "House"), titles())
    }

    @Test
    fun theSeventhFolderIsTheLastWithoutPremiumWhileTheLimitIsOn() {
        // Seven folders are seeded, so the add tap below meets the limit at exactly seven.
        val list = openFolders(7)
        Preferences.isFolderCountLimitEnabled = true
        // With the limit on and no Premium, the add tap shows the Premium message instead of the
        // form, and the folder count stays at seven.
        list.rootView.findViewById<android.view.View>(R.id.folder_list_add).performClick()
        idle(100)
        assertEquals(
            list.context.getString(R.string.premium_folder_count_message),
            shadowOf(dialog()).message.toString(),
        )
        assertEquals(7, Folder.list().size)

        // With the limit off, an eighth folder is made and its time recorded.
        Preferences.isFolderCountLimitEnabled = false
        // Set twenty days back, so the check below can tell the add rewrote it: the new value must
        // fall within the last minute.
        Preferences.folderLimitReferenceAt = ZonedDateTime.now().minusDays(20)
        add(list, "F8")
        assertEquals(8, Folder.list().size)
        assertTrue(Preferences.folderLimitReferenceAt!! > ZonedDateTime.now().minusMinutes(1))

        // Premium lifts the limit, and no time is recorded then.
        Preferences.isFolderCountLimitEnabled = true
        Preferences.premiumExpiresAt = ZonedDateTime.now().plusDays(30)
        // Cleared, so any value present after the add could only have come from the add itself.
        Preferences.folderLimitReferenceAt = null
        add(list, "F9")
        assertEquals(9, Folder.list().size)
        assertNull(Preferences.folderLimitReferenceAt)
    }
}
