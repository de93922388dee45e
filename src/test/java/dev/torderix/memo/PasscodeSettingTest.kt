/*
 * Checks the passcode settings screen, reached by scrolling the settings list and tapping the
 * passcode row. Ticking the box opens an entry dialog and then a confirmation dialog. A matching
 * pair stores the code and shows the grace-period and biometrics rows; a mismatch shows an error
 * toast and stores nothing. The second test shows that each way of leaving the entry without a
 * stored code unticks the box again. Dialogs are reached through ShadowAlertDialog's latest
 * dialog, so they are read in the order they open.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import dev.torderix.memo.databinding.FragmentPasscodeSettingBindingImpl
import dev.torderix.memo.fragments.PasscodeSettingFragment
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast

/** The passcode settings screen, from the settings row. */
@RunWith(RobolectricTestRunner::class)
class PasscodeSettingTest {
    /** Types [code] into the latest dialog's field and presses its positive button. */
    private fun enterInDialog(code: String): AlertDialog {
        // Takes the newest dialog. The code fails unless that dialog has exactly one EditText.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.window!!.decorView.allViews().filterIsInstance<EditText>().single().setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The short wait lets the dialog handle the press before the caller checks its state.
        idle(100)
        // The dialog is returned so the caller can check isShowing after the press.
        return dialog
    }

    @Test
    fun settingsEnableThePasscodeWithAConfirmedCode() {
        Preferences.passcode = null
        Preferences.passcodeGracePeriodMinutes = 0
        Preferences.isBiometricPasscodeUnlockEnabled = true
        Shadow.extract<ShadowBiometricManager>(
            RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val activity = launchMain().get().openSettings()
        // Scrolls the settings list to item 5 so the passcode row is on screen to tap.
        activity.scrollTo("setting_list", 5)
        activity.tap(activity.getString(R.string.passcode_lock))
        val view = activity.shown<PasscodeSettingFragment>()!!.requireView()
        // The screen's view is inflated through data binding with the generated binding class.
        assertTrue(DataBindingUtil.getBinding<ViewDataBinding>(view) is FragmentPasscodeSettingBindingImpl)
        val minutesCell = view.findViewById<View>(R.id.passcode_setting_passcode_minutes_cell)
        val biometricsCell = view.findViewById<View>(R.id.use_passcode_with_biometrics_setting_cell)
        // Without a passcode the grace-period row is hidden.
        assertEquals(View.GONE, minutesCell.visibility)

        view.findViewById<CheckBox>(R.id.passcode_setting_checkbox).performClick()
        idle()
        enterInDialog("1234")
        // A different confirmation keeps the dialog open and stores nothing.
        val confirm = enterInDialog("4321")
        assertEquals(activity.getString(R.string.passcode_form_error), ShadowToast.getTextOfLatestToast())
        assertTrue(confirm.isShowing)
        assertNull(Preferences.passcode)
        // This entry matches the first code, which stores it and closes the confirmation dialog.
        enterInDialog("1234")
        assertFalse(confirm.isShowing)
        assertEquals("1234", Preferences.passcode)
        assertEquals(View.VISIBLE, minutesCell.visibility)
        assertEquals(View.VISIBLE, biometricsCell.visibility)

        // Grace period: the picked choice is stored and shown in the row.
        minutesCell.performClick()
        // The choice is found by its plural text, so the same text is then looked for in the row.
        val fiveMinutes = activity.resources.getQuantityString(R.plurals.minute, 5, 5)
        ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.allViews()
            .filterIsInstance<RadioButton>().first { it.text == fiveMinutes }.performClick()
        idle()
        assertEquals(5, Preferences.passcodeGracePeriodMinutes)
        assertTrue(minutesCell.allViews().filterIsInstance<TextView>().any { it.text == fiveMinutes })

        // Biometric unlock was enabled before launch, so this click turns it off.
        view.findViewById<CheckBox>(R.id.use_passcode_with_biometrics_setting_checkbox).performClick()
        assertFalse(Preferences.isBiometricPasscodeUnlockEnabled)

        // Leaving the screen keeps the window out of screenshots while a passcode is set.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // After the screen is left with a passcode set, the window is still secure.
        assertTrue(activity.isSecure())
        activity.scrollTo("setting_list", 5)
        activity.tap(activity.getString(R.string.passcode_lock))
        val again = activity.shown<PasscodeSettingFragment>()!!.requireView()
        // Unticking removes the stored passcode and hides the grace-period row again.
        again.findViewById<CheckBox>(R.id.passcode_setting_checkbox).performClick()
        idle()
        assertNull(Preferences.passcode)
        assertEquals(View.GONE, again.findViewById<View>(R.id.passcode_setting_passcode_minutes_cell).visibility)
    }

    @Test
    fun anEntryLeftWithoutAStoredCodeUnticksTheBox() {
        Preferences.passcode = null
        val activity = launchMain().get().openSettings()
        activity.scrollTo("setting_list", 5)
        activity.tap(activity.getString(R.string.passcode_lock))
        val checkbox = activity.shown<PasscodeSettingFragment>()!!.requireView()
            .findViewById<CheckBox>(R.id.passcode_setting_checkbox)
        // The box is ticked as soon as it is clicked. Every later unticking therefore comes from
        // how the dialog was left.
        fun tick(): AlertDialog {
            checkbox.performClick()
            idle()
            assertTrue(checkbox.isChecked)
            return ShadowAlertDialog.getLatestAlertDialog()
        }

        // The first way out is the negative button; the second is cancelling the dialog.
        tick().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(checkbox.isChecked)
        tick().cancel()
        idle()
        assertFalse(checkbox.isChecked)
        tick()
        // A two-digit code also leaves the box unticked.
        enterInDialog("12")
        assertFalse(checkbox.isChecked)
        tick()
        enterInDialog("1234")
        // After a valid first code the latest dialog is the confirmation; its negative button
        // unticks the box and stores nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(checkbox.isChecked)
        assertNull(Preferences.passcode)
    }
}
