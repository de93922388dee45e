/*
 * Seeds a memo with two history snapshots, opens it in the editor and walks the history menu
 * twice. The first walk is unpaid, and choosing an entry shows the Premium message. The second is
 * with Premium: an entry's detail dialog and then a confirmation put its body back into the
 * editor. historyList is a local function, so each call fires the menu again and returns the new
 * latest dialog.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import dev.torderix.memo.models.History
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import java.time.Instant
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The editor menu's history, behind the Premium gate. */
@RunWith(RobolectricTestRunner::class)
class MemoHistoryTest {
    @Test
    fun unpaidUsersGetThePremiumMessageAndPremiumRestoresASnapshot() {
        val memo = storeMemo("current text")
        RealmStore.realm.writeBlocking {
            // The snapshots sit at 1000 and 2000 seconds past the epoch. The second holds a line
            // break, to show that the preview drops it.
            for ((body, time) in listOf("first draft" to 1000L, "second draft\nwith more" to 2000L)) {
                copyToRealm(History().apply {
                    memoId = memo.id
                    this.body = body
                    updatedDate = Instant.ofEpochSecond(time)
                })
            }
        }
        Preferences.premiumExpiresAt = null
        Preferences.selectedMemoId = memo.id
        val activity = launchMain().get()
        val editText = activity.findViewById<EditText>(R.id.memoEditText)
        fun historyList(): AlertDialog {
            activity.findViewById<Toolbar>(R.id.memo_toolbar).menu.performIdentifierAction(R.id.menu_memo_histories, 0)
            return ShadowAlertDialog.getLatestAlertDialog()
        }

        var list = historyList()
        // Newest first, each as its date and the first seven characters without line breaks.
        assertEquals(listOf("second ", "first d"), shadowOf(list).items.map { it.toString().substringAfter("】") })
        // Index 0 is the newer snapshot; unpaid, tapping it opens the Premium message instead of
        // its detail.
        shadowOf(list).clickOnItem(0)
        val message = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.premium_history_message), shadowOf(message).message)
        message.dismiss()

        Preferences.premiumExpiresAt = ZonedDateTime.now().plusDays(30)
        list = historyList()
        // With Premium, index 1 is the older snapshot, and its detail shows the full body.
        shadowOf(list).clickOnItem(1)
        val detail = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("first draft", shadowOf(detail).message)
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // The editor text is unchanged until the confirmation's positive button is pressed.
        assertEquals("current text", editText.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("first draft", editText.text.toString())
        assertEquals(activity.getString(R.string.restored), ShadowToast.getTextOfLatestToast())
    }
}
