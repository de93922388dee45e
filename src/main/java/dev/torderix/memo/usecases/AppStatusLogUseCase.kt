/*
 * Sends one analytics event named RecordStatus. It holds a snapshot of settings taken from
 * Preferences, the folder list, the background image state and the selected icon, and every value
 * goes in as a string.
 */
package dev.torderix.memo.usecases

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.selectedIconName

object AppStatusLogUseCase {
    fun logOnPause(context: Context, widgetCount: Int) {
        val isFolderLimited = Preferences.isFolderCountLimitEnabled
        // Counts only collapsed ids that still match an existing folder, so ids of folders that no
        // longer exist are not counted.
        val collapsedFolderCount = Folder.list().count {
            it.id in Preferences.collapsedFolderIds
        }
        // A stored custom image wins over any preset name; when there is neither, the value is
        // none.
        val backgroundImageName =
            if (BackgroundImageUseCase.isCustomImage(context)) "custom"
            else (Preferences.presetBackgroundImageName ?: "none")

        FirebaseAnalytics.getInstance(context).logEvent(
            "RecordStatus",
            Bundle().apply {
                putString("isFolderLimited", if (isFolderLimited) "1" else "0")
                putString("widgetCount", widgetCount.toString())
                putString("collapsedFolderCount", collapsedFolderCount.toString())
                putString("backgroundImageName", backgroundImageName)
                putString("selectedIconName", context.selectedIconName())
                putString("memoListSortTypeValue", Preferences.memoListSortMode.rawValue.toString())
                putString("darkModeRawValue", Preferences.darkMode.rawValue.toString())
            },
        )
    }
}
