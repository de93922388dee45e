/*
 * Shows a single-choice list of memos so the user can pick which memo a given widget displays. The
 * widget id is passed through newInstance's arguments and read back in onCreate. It is then used
 * both to preselect the stored choice and to save a new one through Preferences. Memos are loaded
 * sorted by position, regrouped so that memos outside any listed folder come first, and labeled by
 * the start of their body.
 */
package dev.torderix.memo.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import dev.torderix.memo.R
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.views.AlertDialogSingleSelectionView

class SelectWidgetMemoDialogFragment : DialogFragment() {

    private var widgetId: Int = 0

    companion object {
        // the fragment initialization parameters
        private const val WIDGET_ID = "widgetId"

        /**
         * The id goes into arguments rather than a field, so it is still available after the
         * fragment is recreated.
         */
        fun newInstance(widgetId: Int) =
            SelectWidgetMemoDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(WIDGET_ID, widgetId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments, widgetId stays 0.
            widgetId = it.getInt(WIDGET_ID)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val realm = RealmStore.realm
        // TRUEPREDICATE matches every memo, and sorting happens before grouping, so each group
        // keeps position order.
        val results = realm.query(Memo::class, "TRUEPREDICATE").sort(Memo::position.name).find()
        val folders = Folder.list()

        // memos outside any folder first, then each folder's memos in folder order
        val orderedMemos = arrayListOf<Memo>()
        // Includes memos whose folderId matches none of the listed folders.
        orderedMemos.addAll(results.filter { it.folderId !in folders.map { folder -> folder.id } })

        folders.forEach { folder ->
            val memos = results.filter { it.folderId == folder.id }
            if (memos.isNotEmpty()) {
                orderedMemos.addAll(memos)
            }
        }

        val categoryValues = orderedMemos.map {
            // Each entry pairs a memo id with its first line, cut to 30 characters. For example,
            // "Groceries\nmilk" becomes "Groceries".
            it.id to it.body.split("\n").first().take(30)
        }
        // Builds one category with an empty header that holds every memo.
        val categories = listOf(
            AlertDialogSingleSelectionView.Object(
                "",
                categoryValues
            )
        )
        val root = AlertDialogSingleSelectionView(
            requireActivity(),
            categories,
            Preferences.current.widgetMemoId(widgetId) ?: ""
        ) {
            // The selection is saved as soon as it is made. The OK button has a null listener, so
            // it only closes the dialog.
            Preferences.setWidgetMemoId(widgetId, it)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(getString(R.string.select_widget_title))
            .setView(root)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        return dialog.setButtonColor()
    }
}
