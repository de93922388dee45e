/*
 * Exposes each stored app setting as a typed property on one object, and forwards every read and
 * write to PreferencesDataStore. Most properties pass their values through unchanged. The font and
 * sort mode are stored as raw keys and mapped back through their own lookup functions. Timestamps
 * are stored as epoch seconds and rebuilt as ZonedDateTime in the device's current zone, and the
 * nullable ones use a stored 0 to mean unset. The migration entry points hand off to a fresh
 * UserInfo instance on every call.
 */
package dev.torderix.memo.models

import android.content.Context
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow

object Preferences {
    const val BACKGROUND_IMAGE_NAME_RANDOM = "BACKGROUND_IMAGE_NAME_RANDOM"

    /**
     * A new UserInfo is built for each call, so this object holds no migration state between
     * calls.
     */
    fun migrate(context: Context) {
        UserInfo().migrate(context)
    }

    internal fun readSnapshot() = PreferencesDataStore.readSnapshot()

    /**
     * The DataStore type is written out in full because this object's own name, Preferences, would
     * otherwise shadow it.
     */
    internal fun writeSnapshot(values: androidx.datastore.preferences.core.Preferences) {
        PreferencesDataStore.writeSnapshot(values)
    }

    fun set(context: Context) {
        PreferencesDataStore.set(context)
    }

    val current: AppPreferences
        get() = PreferencesDataStore.current

    fun flow(context: Context): Flow<AppPreferences> = PreferencesDataStore.flow(context)

    var darkMode: DarkMode
        get() = PreferencesDataStore.darkMode
        set(value) {
            PreferencesDataStore.darkMode = value
        }

    var themeColor: Int
        get() = PreferencesDataStore.themeColor
        set(value) {
            PreferencesDataStore.themeColor = value
        }

    var memoTextSize: Int
        get() = PreferencesDataStore.memoTextSize
        set(value) {
            PreferencesDataStore.memoTextSize = value
        }

    var selectedAlternateIconName: String?
        get() = PreferencesDataStore.selectedAlternateIconName
        set(value) {
            PreferencesDataStore.selectedAlternateIconName = value
        }

    var appFont: AppFont
        get() = AppFont.resolve(PreferencesDataStore.appFontRawValue)
        set(value) {
            PreferencesDataStore.appFontRawValue = value.key
        }

    var selectedFolderId: String?
        get() = PreferencesDataStore.selectedFolderId
        set(value) {
            PreferencesDataStore.selectedFolderId = value
        }

    var collapsedFolderIds: Set<String>
        get() = PreferencesDataStore.collapsedFolderIds
        set(value) {
            PreferencesDataStore.collapsedFolderIds = value
        }

    var selectedMemoId: String?
        get() = PreferencesDataStore.selectedMemoId
        set(value) {
            PreferencesDataStore.selectedMemoId = value
        }

    var passcode: String?
        get() = PreferencesDataStore.passcode
        set(value) {
            PreferencesDataStore.passcode = value
        }

    var passcodeGracePeriodMinutes: Int
        get() = PreferencesDataStore.passcodeGracePeriodMinutes
        set(value) {
            PreferencesDataStore.passcodeGracePeriodMinutes = value
        }

    var isBiometricPasscodeUnlockEnabled: Boolean
        get() = PreferencesDataStore.isBiometricPasscodeUnlockEnabled
        set(value) {
            PreferencesDataStore.isBiometricPasscodeUnlockEnabled = value
        }

    var presetBackgroundImageName: String?
        get() = PreferencesDataStore.presetBackgroundImageName
        set(value) {
            PreferencesDataStore.presetBackgroundImageName = value
        }

    var appVersionCode: Int
        get() = PreferencesDataStore.appVersionCode
        set(value) {
            PreferencesDataStore.appVersionCode = value
        }

    var memoListSortMode: MemoListSortMode
        get() = MemoListSortMode.from(PreferencesDataStore.memoListSortModeRawValue)
        set(value) {
            PreferencesDataStore.memoListSortModeRawValue = value.rawValue
        }

    var installedAt: ZonedDateTime
        get() {
            // Unlike the nullable timestamps below, a stored 0 is not read as unset here; it comes
            // back as 1970-01-01T00:00Z shown in the system zone.
            return ZonedDateTime.ofInstant(
                java.time.Instant.ofEpochSecond(PreferencesDataStore.installedAt),
                ZoneId.systemDefault(),
            )
        }
        set(value: ZonedDateTime) {
            // Only whole epoch seconds are kept, so the zone and any fraction of a second are
            // lost; 12:00:05.7+02:00 reads back as 10:00:05Z expressed in the system zone.
            PreferencesDataStore.installedAt = value.toInstant().epochSecond
        }

    // A stored epoch second of 0 means the value is unset.
    var reviewAlertShownAt: ZonedDateTime?
        get() {
            val epochSeconds = PreferencesDataStore.reviewAlertShownAt
            if (epochSeconds == 0L) return null
            return ZonedDateTime.ofInstant(
                java.time.Instant.ofEpochSecond(epochSeconds),
                ZoneId.systemDefault(),
            )
        }
        set(value) {
            // Clearing with null stores 0, which is also the value of a real instant at exactly
            // the epoch start, so such an instant would read back as null.
            PreferencesDataStore.reviewAlertShownAt = value?.toInstant()?.epochSecond ?: 0L
        }

    var hasPurchasedAdRemoval: Boolean
        get() = PreferencesDataStore.hasPurchasedAdRemoval
        set(value) {
            PreferencesDataStore.hasPurchasedAdRemoval = value
        }

    var premiumExpiresAt: ZonedDateTime?
        get() {
            val epochSeconds = PreferencesDataStore.premiumExpiresAt
            // This uses the same 0-means-unset rule as reviewAlertShownAt.
            if (epochSeconds == 0L) return null
            return ZonedDateTime.ofInstant(
                java.time.Instant.ofEpochSecond(epochSeconds),
                ZoneId.systemDefault(),
            )
        }
        set(value) {
            PreferencesDataStore.premiumExpiresAt = value?.toInstant()?.epochSecond ?: 0L
        }

    var folderLimitReferenceAt: ZonedDateTime?
        get() {
            // This is decoded with the same 0-means-unset rule as the two timestamps above.
            val epochSeconds = PreferencesDataStore.folderLimitReferenceAt
            if (epochSeconds == 0L) return null
            return ZonedDateTime.ofInstant(
                java.time.Instant.ofEpochSecond(epochSeconds),
                ZoneId.systemDefault(),
            )
        }
        set(value) {
            PreferencesDataStore.folderLimitReferenceAt = value?.toInstant()?.epochSecond ?: 0L
        }

    var isFolderCountLimitEnabled: Boolean
        get() = PreferencesDataStore.isFolderCountLimitEnabled
        set(value) {
            PreferencesDataStore.isFolderCountLimitEnabled = value
        }

    fun setWidgetMemoId(widgetId: Int, memoId: String) {
        // The stored map is copied, the entry for this widget is added or overwritten, and the
        // whole new map is assigned back, so a widget already mapped to another memo is repointed.
        PreferencesDataStore.widgetMemoMap = PreferencesDataStore.widgetMemoMap.toMutableMap().apply {
            put(widgetId, memoId)
        }
    }

    /**
     * Like migrate, each of these steps builds its own UserInfo before it runs.
     */
    fun migrateBackgroundImageName() {
        UserInfo().migrateBackgroundImageName()
    }

    fun migrateWidgetMemoMap() {
        UserInfo().migrateWidgetMemoMap()
    }
}
