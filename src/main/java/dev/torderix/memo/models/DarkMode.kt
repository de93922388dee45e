/*
 * Maps integer codes 0, 1 and 2 to dark-mode choices and their localized labels.
 */
package dev.torderix.memo.models

import android.content.Context
import dev.torderix.memo.R

enum class DarkMode(val rawValue: Int) {
    FOLLOW_SYSTEM(0), ON(1), OFF(2);

    fun text(context: Context): String = when (this) {
        FOLLOW_SYSTEM -> context.getString(R.string.use_device_setting)
        ON -> context.getString(R.string.setting_state_on)
        OFF -> context.getString(R.string.setting_state_off)
    }

    companion object {
        /**
         * Unknown codes fall back to FOLLOW_SYSTEM; for example, from(5) gives FOLLOW_SYSTEM.
         */
        fun from(rawValue: Int) = entries.firstOrNull { it.rawValue == rawValue } ?: FOLLOW_SYSTEM
    }
}
