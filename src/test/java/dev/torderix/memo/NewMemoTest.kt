package dev.torderix.memo

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A new memo from the list's + button. A class of its own: the save in the background runs on
 * ProcessLifecycleOwner's ON_STOP, which only the first start in a process gets (see launchMain).
 */
@RunWith(RobolectricTestRunner::class)
class NewMemoTest {
    @Test
    fun plusOpensANewMemoWithKeyboardSavedOnPauseAndInBackground() {
        val folder = storeFolder("Inbox", 1)
        storeMemo("older", folder.id, position = 7)
        Preferences.selectedFolderId = folder.id
        Preferences.selectedMemoId = null
        val controller = launchMain()
        val activity = controller.get()

        activity.findViewById<View>(R.id.memo_list_add).performClick()
        idle()
        assertNotNull(activity.shown<MemoFragment>())
        val editText = activity.findViewById<EditText>(R.id.memoEditText)
        assertTrue(editText.hasFocus())
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        // A memo not stored yet has no history and nothing to delete.
        val menu = activity.findViewById<Toolbar>(R.id.memo_toolbar).menu
        assertNull(menu.findItem(R.id.menu_memo_histories))
        assertNull(menu.findItem(R.id.menu_memo_delete))

        editText.setText("first line")
        controller.pause()
        val memo = storedMemo(Preferences.selectedMemoId!!)!!
        assertEquals("first line", memo.body)
        assertEquals(folder.id, memo.folderId)
        assertEquals(8, memo.position)
        assertEquals(listOf("first line"), memo.histories().map { it.body })

        // The app going to the background saves again, into the same memo.
        editText.append(", second")
        controller.stop()
        idle(1000)
        // Editors left open by other tests of this class may save their own memos here.
        assertEquals(1, storedMemos().count { it.body.startsWith("first line") })
        assertEquals("first line, second", storedMemo(memo.id)!!.body)
        assertEquals(listOf("first line, second", "first line"), memo.histories().map { it.body })
    }
}
