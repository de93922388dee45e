/*
 * Locks the app behind a passcode screen. The user can unlock it by typing the stored passcode and
 * pressing Enter or, when this is enabled in Preferences, through a biometric prompt shown as the
 * screen opens. Both paths end the same way: they clear MainActivity.isPassCodeShown and finish the
 * activity, which is the only way off this screen because back navigation is ignored. A wrong
 * entry only shows a toast at the top of the screen.
 */
package dev.torderix.memo.activities

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding

import dev.torderix.memo.MainActivity
import dev.torderix.memo.R
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.showKeyboardWithDelay
import dev.torderix.memo.models.updateStatusBarColor

class PassCodeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pass_code)

        // On API level 35 and newer, this pads the root by the system bar insets so the content is
        // not drawn behind the status and navigation bars. It also asks for dark status bar icons
        // over the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val view = findViewById<View>(R.id.pass_code_root)
            val insetsController = WindowInsetsControllerCompat(window, view)
            insetsController.isAppearanceLightStatusBars = true

            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
                insets
            }
        }

        val editText = findViewById<EditText?>(R.id.pass_code_edit_text)
        // Acts only on the key-up of Enter, so one press is checked once; returning false leaves
        // the event unconsumed for the EditText.
        editText?.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Compares the typed text as a plain string against the stored passcode; nothing
                // is cleared or counted on a mismatch.
                if (editText.text.toString() == Preferences.passcode) {
                    MainActivity.isPassCodeShown = false
                    finish()
                } else {
                    val toast = Toast.makeText(this, getString(R.string.passcode_form_error), Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.TOP, 0, 0)
                    toast.show()
                }
            }
            false
        }

        editText?.showKeyboardWithDelay(this, this)
        updateStatusBarColor()

        // Biometric authentication
        if (Preferences.isBiometricPasscodeUnlockEnabled) {
            val biometricManager = BiometricManager.from(this)
            // The prompt appears only when biometric hardware is present and enrolled; otherwise
            // the typed passcode is the only unlock path.
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                // The callbacks run on the main thread, so no thread is left behind per opening.
                val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            MainActivity.isPassCodeShown = false
                            finish()
                        }
                        // Errors, including a press of the cancel button, and rejected attempts do
                        // nothing, leaving the user on the passcode field.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {}
                        override fun onAuthenticationFailed() {}
                    })
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.passcode_lock))
                    .setNegativeButtonText(getString(android.R.string.cancel))
                    .build()
                biometricPrompt.authenticate(promptInfo)
            }
        }

        // Back navigation is swallowed while the passcode screen is shown
        onBackPressedDispatcher.addCallback(
            owner = this,
            onBackPressed = {}
        )
    }
}
