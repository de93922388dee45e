/*
 * Checks the memo list screen end to end under Robolectric. Each test seeds folders and memos into
 * an emptied store, sets Preferences, launches the main activity and compares the list fragment's
 * rows with an expected order. The first test covers folder headers, collapsing, folder filtering
 * and search. The second covers the sort modes, and the third covers drag reordering in free mode.
 * A sort mode changed after launch is picked up only after a pause and resume.
 */
package dev.torderix.memo

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import dev.torderix.memo.fragments.MemoListFragment
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.MemoListSortMode
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The memo list. */
@RunWith(RobolectricTestRunner::class)
class MemoListTest {
    /**
     * Gives each row's text, the memo's body or the folder's title; any object that is neither
     * Memo nor Folder makes the cast fail.
     */
    private fun MemoListFragment.rows() = objects.map { (it as? Memo)?.body ?: (it as Folder).title }

    /**
     * Runs clearStore before every test, so each test sees only the folders and memos it stores
     * itself.
     */
    @Before
    fun emptyStore() = clearStore()

    @Test
    fun memosUnderFolderHeadersCollapseFilterAndSearch() {
        val work = storeFolder("Work", 1)
        storeFolder("Home", 2)
        val empty = storeFolder("Empty", 3)
        storeMemo("loose", position = 1)
        storeMemo("w1", work.id, 2)
        storeMemo("W2 plan", work.id, 3)
        // Folder.list()[1] is the second folder in the list. The expected rows below put h1 under
        // Home.
        storeMemo("h1", Folder.list()[1].id, 4)
        // This blank memo is the only memo in Empty, so its removal also leaves Empty with no
        // header.
        val blank = storeMemo("", empty.id, 5)
        val blankWithImage = storeMemo("", position = 6)
        storeImage(blankWithImage.id)

        Preferences.presetBackgroundImageName = "caho_background1"
        Preferences.memoListSortMode = MemoListSortMode.Free
        Preferences.selectedFolderId = null
        val activity = launchMain().get()
        val list = activity.shown<MemoListFragment>()!!
        assertNotNull(activity.findViewById<ImageView>(R.id.memo_list_background_image_view).drawable)
        // The empty memo is removed on resume, so its folder gets no header; one with an image stays.
        assertNull(storedMemo(blank.id))
        // Loose memos come first by position: "loose", then the blank memo with an image. After
        // them each folder header is followed by its memos, ordered by position.
        assertEquals(listOf("loose", "", "Work", "w1", "W2 plan", "Home", "h1"), list.rows())

        val recycler = activity.findViewById<RecyclerView>(R.id.memo_list_recycle_view)
        // Adapter position 2 is the Work header. Clicking it records Work as collapsed and drops
        // its two memos from the rows.
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(setOf(work.id), Preferences.collapsedFolderIds)
        assertEquals(listOf("loose", "", "Work", "Home", "h1"), list.rows())
        // Lets pending work run before the header at position 2 is looked up and clicked again,
        // which expands it.
        idle()
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf("loose", "", "Work", "w1", "W2 plan", "Home", "h1"), list.rows())

        val toolbar = activity.findViewById<Toolbar>(R.id.memo_list_toolbar)
        val folders = toolbar.menu.findItem(R.id.menuMemoList).subMenu!!
        toolbar.menu.performIdentifierAction(R.id.menuMemoList, 0)
        // Item id 0 in the folder submenu selects Work. The list then shows only that folder's
        // memos, with no header.
        folders.performIdentifierAction(0, 0)
        assertEquals(work.id, Preferences.selectedFolderId)
        assertEquals("Work", toolbar.title)
        assertEquals(listOf("w1", "W2 plan"), list.rows())

        // The query "w2" matches "W2 plan", so the match ignores case.
        activity.findViewById<SearchView>(R.id.memo_list_search_view).setQuery("w2", false)
        assertEquals(listOf("W2 plan"), list.rows())

        // The search stays on when all folders are shown again. Only Work keeps a matching memo,
        // so Home and the loose memos drop out.
        folders.performIdentifierAction(R.id.menuMemoListAll, 0)
        assertEquals(null, Preferences.selectedFolderId)
        assertEquals(activity.getString(R.string.memo_list_title), toolbar.title)
        assertEquals(listOf("Work", "W2 plan"), list.rows())
    }

    @Test
    fun sixSortModesOrderTheMemos() {
        // Created, updated, position and body each give another order of the same three memos.
        val folder = storeFolder("Sorted", 10)
        storeMemo("bee", folder.id, 2, created = 100, updated = 100)
        storeMemo("cat", folder.id, 1, created = 200, updated = 300)
        storeMemo("ant", folder.id, 3, created = 300, updated = 200)
        Preferences.selectedFolderId = folder.id
        val controller = launchMain()
        // Traced from the stored values: positions 1, 2, 3 give cat, bee, ant; created dates 100,
        // 200, 300 give bee, cat, ant; updated dates 100, 200, 300 give bee, ant, cat.
        val expected = mapOf(
            MemoListSortMode.Free to "cat bee ant",
            MemoListSortMode.CreatedDateAsc to "bee cat ant",
            MemoListSortMode.CreatedDateDesc to "ant cat bee",
            MemoListSortMode.UpdatedDateAsc to "bee ant cat",
            MemoListSortMode.UpdatedDateDesc to "cat ant bee",
            MemoListSortMode.AlphabetAsc to "ant bee cat",
        )
        for ((mode, order) in expected) {
            Preferences.memoListSortMode = mode
            // The new mode is applied by pausing and resuming the activity.
            controller.pause().resume()
            // The mode's name is the assertion message, so a failure names the mode that broke.
            assertEquals(mode.name, order, controller.get().shown<MemoListFragment>()!!.rows().joinToString(" "))
        }
    }

    @Test
    @Config(qualifiers = "h800dp") // room for all six rows
    fun dragInFreeModeReordersWithinAFolder() {
        val folder = storeFolder("Drag", 1)
        storeMemo("looseA", null, 1)
        storeMemo("looseB", null, 2)
        // drag3 is stored first but has the highest position, so free mode shows it last.
        val moved = storeMemo("drag3", folder.id, 12)
        storeMemo("drag1", folder.id, 10)
        storeMemo("drag2", folder.id, 11)
        Preferences.memoListSortMode = MemoListSortMode.Free
        Preferences.selectedFolderId = null
        val activity = launchMain().get()
        val list = activity.shown<MemoListFragment>()!!
        assertEquals(listOf("looseA", "looseB", "Drag", "drag1", "drag2", "drag3"), list.rows())

        val recycler = activity.findViewById<RecyclerView>(R.id.memo_list_recycle_view)
        // Drags a row by its centre to the centre of another row: a long press, then moves.
        fun drag(from: Int, to: Int) {
            val start = recycler.findViewHolderForAdapterPosition(from)!!.itemView
            val end = recycler.findViewHolderForAdapterPosition(to)!!.itemView
            val x = start.width / 2f
            val time = SystemClock.uptimeMillis()
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, start.top + start.height / 2f, 0))
            // Holding the touch down before moving turns the press into a long press, which starts
            // the drag.
            idle(1000)
            for (i in 1..30) {
                // A quarter row past the target's centre, which a drop target needs.
                val y = start.top + start.height / 2f + (end.top - start.top - start.height / 4f) * minOf(i, 20) / 20f
                recycler.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
                idle(20)
            }
            // The finger is lifted at the target's centre, and the wait afterwards lets the drop
            // finish.
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end.top + end.height / 2f, 0))
            idle(500)
        }

        // Moves drag3 from the last row onto drag1. drag3 then takes position 10, the smallest
        // position in the folder.
        drag(5, 3)
        assertEquals(listOf("looseA", "looseB", "Drag", "drag3", "drag1", "drag2"), list.rows())
        assertEquals(10, storedMemo(moved.id)!!.position)
        // Neither a folder header nor a memo of another folder is a drop target.
        drag(3, 1)
        assertEquals(listOf("looseA", "looseB", "Drag", "drag3", "drag1", "drag2"), list.rows())
    }
}
