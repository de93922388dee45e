/*
 * Detects whether the soft keyboard is showing by comparing the root view's height with the
 * window's visible frame on each global layout pass, and tells a listener only when that state
 * changes. The content view's first child is captured at construction, so the activity's content
 * must already be set. initKeyboardVisibilityListener stores the listener and registers the layout
 * callback; removeKeyboardVisibilityListener unregisters it.
 */
package dev.torderix.memo.models

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class KeyboardVisibility(private val activity: Activity) {
    interface OnKeyboardVisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private val parentView: View
    private val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    var onKeyboardVisibilityListener: OnKeyboardVisibilityListener? = null

    fun initKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        this.onKeyboardVisibilityListener = onKeyboardVisibilityListener
        parentView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    fun removeKeyboardVisibilityListener() {
        parentView.viewTreeObserver.removeOnGlobalLayoutListener(
            onGlobalLayoutListener
        )
    }

    init {
        val contentAreaView = activity.findViewById<ViewGroup>(android.R.id.content)
        parentView = contentAreaView.getChildAt(0)
        onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private val defaultKeyboardHeightDP = 100
            // A height difference of at least 148 dp counts as an open keyboard.
            private val EstimatedKeyboardDP =
                defaultKeyboardHeightDP + 48
            private val rect = Rect()

            private var alreadyOpen = false

            override fun onGlobalLayout() {
                val contentAreaView = activity.findViewById<ViewGroup>(android.R.id.content)
                val rootView: View = contentAreaView.getChildAt(0)
                val estimatedKeyboardHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    EstimatedKeyboardDP.toFloat(),
                    rootView.resources.displayMetrics
                ).toInt()
                rootView.getWindowVisibleDisplayFrame(rect)
                // Example: a root height of 2000 px and a visible frame of 1200 px give 800; at
                // density 2.75 the threshold is 407 px, so the keyboard counts as shown.
                val heightDiff = rootView.rootView.height - (rect.bottom - rect.top)
                val isShown = heightDiff >= estimatedKeyboardHeight
                // alreadyOpen starts false, so layouts while the keyboard stays hidden never fire
                // the listener.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...")
                    return
                }
                alreadyOpen = isShown
                onKeyboardVisibilityListener?.onVisibilityChanged(isShown)
            }
        }
    }
}
