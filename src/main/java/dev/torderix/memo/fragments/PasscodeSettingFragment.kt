/*
 * Builds the passcode lock settings screen from three controls: a checkbox that turns the lock on
 * or off, a row for the lock delay, and a biometric unlock checkbox. Values are read from and
 * written to Preferences. Row visibility and the delay label go through the activity-scoped view
 * model, and the data-bound layout shows them. Ticking the box starts a two-dialog flow, an entry
 * dialog and then a confirm dialog, and only a matching four-digit code is saved. Every path that
 * ends without a saved code unticks the box again, which runs the else branch and hides the
 * dependent rows.
 */
package dev.torderix.memo.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import dev.torderix.memo.R
import dev.torderix.memo.databinding.FragmentPasscodeSettingBinding
import dev.torderix.memo.extensions.pluralString
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.setToolbar
import dev.torderix.memo.models.showKeyboardWithDelay
import dev.torderix.memo.viewmodels.PasscodeSettingViewModel
import dev.torderix.memo.views.AlertDialogSingleSelectionView

class PasscodeSettingFragment : Fragment() {
    private var _binding: FragmentPasscodeSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window because
     * _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so the visibility and text values outlive this fragment's view.
     */
    private val vm by activityViewModels<PasscodeSettingViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPasscodeSettingBinding.inflate(inflater, container, false)
        binding.apply {
            this.vm = this@PasscodeSettingFragment.vm
            // Lets LiveData changes in vm reach the bound layout while the view exists.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(binding.passcodeSettingToolbar, true)
        binding.passcodeSettingCheckbox.apply {
            isChecked = Preferences.current.usePasscode
            buttonTintList = ColorStateList.valueOf(Preferences.themeColor)
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    val editText = EditText(activity).apply {
                        // Caps input at four digits, and the save handler rejects anything
                        // shorter.
                        filters = arrayOf(InputFilter.LengthFilter(4))
                        inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                    }
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.passcode_lock)
                        .setMessage(R.string.passcode_form_message)
                        .setView(editText)
                        .setPositiveButton(R.string.save) { _, _ ->
                            // A short entry stores nothing, so the box is unticked again.
                            if (editText.text.toString().length != 4) {
                                this.isChecked = false
                                return@setPositiveButton
                            }
                            val confirmEditText = EditText(activity).apply {
                                filters = arrayOf(InputFilter.LengthFilter(4))
                                inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                            }
                            val confirmDialog = AlertDialog.Builder(activity)
                                .setTitle(R.string.passcode_form_confirm_title)
                                .setMessage(R.string.passcode_form_confirm_message)
                                .setView(confirmEditText)
                                .setPositiveButton(R.string.save, null)
                                .setNegativeButton(android.R.string.cancel, null)
                                // Closed without a stored passcode, the box is unticked again.
                                .setOnDismissListener { this.isChecked = Preferences.current.usePasscode }
                                .create()
                            confirmDialog.setButtonColor().show()
                            confirmEditText.showKeyboardWithDelay(requireContext(), viewLifecycleOwner)
                            // Overridden so the dialog stays open when the passcodes differ
                            confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                if (editText.text.toString() == confirmEditText.text.toString()) {
                                    Preferences.passcode = editText.text.toString()
                                    // Dismissing runs the listener above, which keeps the box
                                    // ticked only if the stored setting now reports a passcode.
                                    confirmDialog.cancel()
                                    vm.passcodeMinutesSettingVisibility.value = View.VISIBLE
                                    // Any result other than success leaves the biometric row's
                                    // visibility as it was.
                                    when (BiometricManager.from(requireActivity()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                                        BiometricManager.BIOMETRIC_SUCCESS ->
                                            vm.usePasscodeWithBiometricsSettingVisibility.value = View.VISIBLE
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.passcode_form_error, Toast.LENGTH_LONG).apply {
                                        setGravity(Gravity.TOP, 0, 0)
                                    }.show()
                                }
                            }
                        }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> this.isChecked = false }
                        .setOnCancelListener { this.isChecked = false }
                        .create()
                        .setButtonColor()
                        .show()
                    // Called after show() so the field already belongs to the visible dialog.
                    editText.showKeyboardWithDelay(requireContext(), viewLifecycleOwner)
                } else {
                    // Reached by a user untick and by every failed entry path above that unticks
                    // the box.
                    Preferences.passcode = null
                    vm.passcodeMinutesSettingVisibility.value = View.GONE
                    vm.usePasscodeWithBiometricsSettingVisibility.value = View.GONE
                }
            }
        }
        // Keys are lock delays in minutes, paired with their labels; key 0 uses the "soon" string.
        listOf(
            0 to getString(R.string.soon),
            1 to resources.pluralString(R.plurals.minute, 1),
            2 to resources.pluralString(R.plurals.minute, 2),
            5 to resources.pluralString(R.plurals.minute, 5),
            10 to resources.pluralString(R.plurals.minute, 10)
        ).apply {
            // For a stored delay of 5, this picks the pair keyed 5 and shows its plural label; a
            // value not in the list shows empty text.
            vm.passcodeMinutesText.value = firstOrNull { it.first == Preferences.passcodeGracePeriodMinutes }?.second.orEmpty()
            vm.passcodeMinutesSettingVisibility.value = if (Preferences.current.usePasscode) View.VISIBLE else View.GONE
            // Inside apply, this refers to the pair list, so the dialog and its callback search
            // the same five choices.
            binding.passcodeSettingPasscodeMinutesCell.setOnClickListener {
                AlertDialog.Builder(context)
                    .setTitle(R.string.time_to_lock)
                    .setView(
                        AlertDialogSingleSelectionView(
                            requireContext(),
                            listOf(
                                AlertDialogSingleSelectionView.Object(
                                    "",
                                    this
                                )
                            ),
                            Preferences.passcodeGracePeriodMinutes
                        ) {
                            // Saved as soon as a choice is made; the OK button only closes the
                            // dialog.
                            Preferences.passcodeGracePeriodMinutes = it
                            vm.passcodeMinutesText.value =
                                firstOrNull { pair -> pair.first == it }?.second.orEmpty()
                        }
                    )
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create()
                    .setButtonColor()
                    .show()
            }
        }
        // Shown only when a passcode is in use and the device can do weak biometric
        // authentication.
        vm.usePasscodeWithBiometricsSettingVisibility.value = if (Preferences.current.usePasscode && BiometricManager.from(requireActivity()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) View.VISIBLE else View.GONE
        binding.usePasscodeWithBiometricsSettingCheckbox.apply {
            buttonTintList = ColorStateList.valueOf(Preferences.themeColor)
            // The state is set before the listener is attached, so restoring it does not write
            // back to Preferences.
            isChecked = Preferences.isBiometricPasscodeUnlockEnabled
            setOnCheckedChangeListener { _, isChecked -> Preferences.isBiometricPasscodeUnlockEnabled = isChecked }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so that the destroyed view can be collected.
        _binding = null
    }

    /**
     * Runs when the screen is left for good, so the secure flag follows whatever lock state the
     * user ended with.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Keep the screen out of screenshots and recents while a passcode is set
        if (Preferences.current.usePasscode) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
