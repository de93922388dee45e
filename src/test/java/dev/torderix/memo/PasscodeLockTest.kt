/*
 * Checks the passcode lock screen. With a passcode set, launching the main activity starts
 * PassCodeActivity, which the test builds from the recorded intent. A wrong code shows an error
 * toast and keeps the lock open; the right code finishes it and clears
 * MainActivity.isPassCodeShown. Returning within the grace period starts no lock. With no grace
 * period the lock starts again, and a successful biometric prompt unlocks it.
 */
package dev.torderix.memo

import android.hardware.biometrics.BiometricManager
import android.view.KeyEvent
import android.widget.EditText
import dev.torderix.memo.activities.PassCodeActivity
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** The lock screen on start and on return after the grace period. */
@RunWith(RobolectricTestRunner::class)
class PasscodeLockTest {
    /**
     * Types the code into the lock's field and sends an Enter key-up, which is what the test
     * relies on to submit it.
     */
    private fun PassCodeActivity.enter(code: String) {
        val field = findViewById<EditText>(R.id.pass_code_edit_text)
        field.setText(code)
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun lockScreenOnStartAndAfterTheGracePeriod() {
        Preferences.passcode = "1234"
        Preferences.passcodeGracePeriodMinutes = 5
        Preferences.isBiometricPasscodeUnlockEnabled = false
        val controller = launchMain()
        val main = controller.get()
        assertTrue(main.isSecure())
        val lockIntent = main.startedActivity()!!
        assertEquals(PassCodeActivity::class.java.name, lockIntent.component!!.className)

        // Robolectric only records the started intent, so the lock activity is built from that
        // intent here.
        val lockController = Robolectric.buildActivity(PassCodeActivity::class.java, lockIntent).setup()
        val lock = lockController.get()
        // The back press comes before any entry; the lock is still not finishing after it and
        // after a wrong code.
        lock.onBackPressedDispatcher.onBackPressed()
        lock.enter("1111")
        assertEquals(lock.getString(R.string.passcode_form_error), ShadowToast.getTextOfLatestToast())
        assertFalse(lock.isFinishing)
        lock.enter("1234")
        assertTrue(lock.isFinishing)
        // Unlocking clears the shared flag that tells MainActivity the lock is showing.
        assertFalse(MainActivity.isPassCodeShown)
        lockController.pause().stop().destroy()

        // Back within the grace period: no lock.
        controller.pause().stop()
        // Time passes well under the five-minute grace period.
        idle(1000)
        controller.restart().resume()
        idle()
        assertNull(main.startedActivity())

        // With no grace period, the lock shows again on return; with biometrics enabled and
        // available, a successful prompt unlocks it.
        Preferences.passcodeGracePeriodMinutes = 0
        Preferences.isBiometricPasscodeUnlockEnabled = true
        val biometrics = Shadow.extract<ShadowBiometricManager>(
            RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
        // Makes BiometricManager report that biometric authentication is available, which this
        // unlock path needs.
        biometrics.setCanAuthenticate(true)
        controller.pause().stop()
        idle(1000)
        controller.restart().resume()
        idle()
        val again = main.startedActivity()!!
        assertEquals(PassCodeActivity::class.java.name, again.component!!.className)
        val biometricLock = Robolectric.buildActivity(PassCodeActivity::class.java, again).setup().get()
        // Gives the lock time to start its prompt; authenticateCurrentSessionSuccessfully needs a
        // current session.
        idle(1000)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(biometricLock.isFinishing)
        assertFalse(MainActivity.isPassCodeShown)
    }
}
