package dev.torderix.memo.models

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

data class AppPreferences(
    val darkMode: DarkMode,
    val themeColor: Int,
    val memoTextSize: Int,
    val selectedAlternateIconName: String?,
    val appFont: AppFont,
    val selectedFolderId: String?,
    val collapsedFolderIds: Set<String>,
    val selectedMemoId: String?,
    val passcode: String?,
    val passcodeGracePeriodMinutes: Int,
    val isBiometricPasscodeUnlockEnabled: Boolean,
    val presetBackgroundImageName: String?,
    val appVersionCode: Int,
    val memoListSortMode: MemoListSortMode,
    val installedAt: ZonedDateTime,
    val reviewAlertShownAt: ZonedDateTime?,
    val hasPurchasedAdRemoval: Boolean,
    val premiumExpiresAt: ZonedDateTime?,
    val folderLimitReferenceAt: ZonedDateTime?,
    val isFolderCountLimitEnabled: Boolean,
    val widgetMemoMap: Map<Int, String>
) {
    val usePasscode: Boolean
        get() = passcode != null

    /**
     * Ads stay hidden for an ad-removal purchase or whenever a premium expiry is stored, even if
     * that expiry has already passed.
     */
    val hideAd: Boolean
        get() = hasPurchasedAdRemoval || boughtPremium

    val boughtPremium: Boolean
        get() = premiumExpiresAt != null

    /**
     * Premium counts as expired once the expiry instant is now or earlier; with no expiry stored
     * it is never expired.
     */
    val isPremiumExpired: Boolean
        get() = if (premiumExpiresAt != null) premiumExpiresAt <= ZonedDateTime.now() else false

    val isReviewTarget: Boolean
        get() {
            // Days are whole elapsed units, so an install 3 days and 23 hours old still counts as
            // 3 and is not yet a review target.
            if (ChronoUnit.DAYS.between(installedAt, ZonedDateTime.now()) <= 3) return false
            return if (reviewAlertShownAt == null) {
                true
            } else {
                // After an alert was shown, the user qualifies again only after 100 full days.
                ChronoUnit.DAYS.between(reviewAlertShownAt, ZonedDateTime.now()) >= 100
            }
        }

    /**
     * Returns null for a widget with no memo assigned.
     */
    fun widgetMemoId(widgetId: Int): String? {
        return widgetMemoMap[widgetId]
    }
}
