/*
 * Exercises the memo editor across the main activity's lifecycle. Each test starts from an empty
 * store, opens a memo from the list or creates one, and edits the EditText. It then uses the
 * activity controller's pause, resume and recreate around the saves it checks. Stored values are
 * read with storedMemo or storedMemos only after a pause.
 */
package dev.torderix.memo

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.fragments.MemoListBaseFragment
import dev.torderix.memo.models.Preferences
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Writing a memo in the editor. */
@RunWith(RobolectricTestRunner::class)
class MemoEditTest {
    @Before
    fun emptyStore() = clearStore()

    @Test
    fun aRowReopensItsMemoAndOnlyAChangedTextMovesTheDate() {
        val stored = storeMemo("kept text", position = 1, created = 1000)
        // Both selections are cleared, so the launch shows the memo list instead of reopening a
        // memo.
        Preferences.selectedFolderId = null
        Preferences.selectedMemoId = null
        val controller = launchMain()
        val activity = controller.get()

        activity.findViewById<RecyclerView>(R.id.memo_list_recycle_view)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val editText = activity.findViewById<EditText>(R.id.memoEditText)
        assertEquals("kept text", editText.text.toString())
        // The reopened editor must not take focus by itself.
        assertFalse(editText.hasFocus())

        // A pause with the text unchanged must keep the stored update time at the seeded 1000
        // seconds.
        controller.pause()
        assertEquals(Instant.ofEpochSecond(1000), storedMemo(stored.id)!!.updatedDate)
        controller.resume()
        editText.setText("new text")
        controller.pause()
        // After a real change, the update time moves past 1000 while the creation time stays at
        // 1000.
        assertTrue(storedMemo(stored.id)!!.updatedDate > Instant.ofEpochSecond(1000))
        assertEquals(Instant.ofEpochSecond(1000), storedMemo(stored.id)!!.createdDate)
    }

    @Test
    fun undoAndRedoButtons() {
        Preferences.selectedMemoId = null
        launchMain().get().run {
            findViewById<View>(R.id.memo_list_add).performClick()
            idle()
            val editText = findViewById<EditText>(R.id.memoEditText)
            editText.text.append("typed")
            // A single undo removes the whole appended word, and redo puts it back.
            findViewById<View>(R.id.memo_keyboard_undo_button).performClick()
            assertEquals("", editText.text.toString())
            findViewById<View>(R.id.memo_keyboard_redo_button).performClick()
            assertEquals("typed", editText.text.toString())
        }
    }

    @Test
    fun aNewMemoKeepsOneEditorAndOneRowAcrossARecreate() {
        Preferences.selectedMemoId = null
        val controller = launchMain()
        controller.get().findViewById<View>(R.id.memo_list_add).performClick()
        idle()
        controller.get().findViewById<EditText>(R.id.memoEditText).setText("draft")

        // Recreating with a draft open must leave one entry on the base fragment's back stack and
        // one MemoFragment. It must also store exactly one memo, holding the latest text.
        controller.recreate()
        idle()
        val activity = controller.get()
        val base = activity.shown<MemoListBaseFragment>()!!
        assertEquals(1, base.childFragmentManager.backStackEntryCount)
        assertEquals(1, activity.allFragments().count { it is MemoFragment })
        activity.findViewById<EditText>(R.id.memoEditText).setText("draft, edited")
        controller.pause()
        assertEquals(listOf("draft, edited"), storedMemos().map { it.body })
    }
}
