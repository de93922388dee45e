/*
 * Holds observable passcode setting state: two visibility values that start as View.GONE, plus the
 * minutes text.
 */
package dev.torderix.memo.viewmodels

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PasscodeSettingViewModel : ViewModel() {
	val passcodeMinutesSettingVisibility = MutableLiveData<Int?>(View.GONE)
	val usePasscodeWithBiometricsSettingVisibility = MutableLiveData<Int?>(View.GONE)
	val passcodeMinutesText = MutableLiveData("")
}
