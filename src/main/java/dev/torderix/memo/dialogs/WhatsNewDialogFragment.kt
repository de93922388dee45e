/*
 * Shows a what's-new message. Its close button asks MainActivity to show the review alert and, on
 * API 30 and below, refreshes the status bar color.
 */
package dev.torderix.memo.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import dev.torderix.memo.MainActivity
import dev.torderix.memo.R
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.updateStatusBarColor

class WhatsNewDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(getString(R.string.whats_new_title))
            .setMessage(getString(R.string.whats_new_message))
            .setPositiveButton(getString(R.string.close)) { _, _ ->
                val mainActivity = activity as? MainActivity
                // The safe cast skips the review alert when the host is not MainActivity.
                mainActivity?.showReviewAlert()
                // R is API 30, so this runs on that version and lower.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    requireActivity().updateStatusBarColor()
                }
            }
            .create()
        return dialog.setButtonColor()
    }
}
