/*
 * Holds a mediator live data of an optional status bar drawable for screens to observe.
 */
package dev.torderix.memo.viewmodels

import android.graphics.drawable.Drawable
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

class BaseViewModel : ViewModel() {
	val statusBarColorDrawable: MediatorLiveData<Drawable?> = MediatorLiveData<Drawable?>()
}
