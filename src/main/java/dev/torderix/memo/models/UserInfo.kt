/*
 * Keeps the app's user settings as Kotpref-backed SharedPreferences properties and carries them
 * over to a Preferences DataStore. Each property reads and writes through its delegate. migrate
 * copies every value under a new key name into one snapshot, hands it to PreferencesDataStore and
 * then deletes the legacy "UserInfo" file. The two helper migrations read legacy keys from that
 * same file, so they only take effect if they run before migrate.
 */
package dev.torderix.memo.models

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref
import com.google.gson.Gson
import dev.torderix.memo.usecases.AppVersionMigrationUseCase
import java.io.File
import java.time.Instant

internal class UserInfo : KotprefModel() {

    /**
     * Makes each property write commit at once rather than being batched.
     */
    override val commitAllPropertiesByDefault: Boolean = true

    var themeColor: Int by intPref(AppSettings.defaultThemeColor)
    var textSize: Int by intPref(18)
    var selectedAlternateIconName: String? by nullableStringPref()

    var fontFamily: String by stringPref()
    var selectedFolderId: String? by nullableStringPref()
    var selectedMemoId: String? by nullableStringPref()
    var passCode: String? by nullableStringPref()
    var passcodeMinutes: Int by intPref()
    var usePasscodeWithBiometrics: Boolean by booleanPref(true)
    var backgroundImageName: String? by nullableStringPref()
    var appVersionCode: Int by intPref()
    var memoListSortTypeValue: Int by intPref()
    /**
     * The default is the epoch second at which this object is initialized, and it is returned
     * while no value is stored.
     */
    var installDateTime: Long by longPref(Instant.now().epochSecond)
    var reviewAlertShownDateTime: Long by longPref()
    var boughtHideAd: Boolean by booleanPref()
    var premiumDueDateTime: Long by longPref()
    var folderCreationDateTime: Long by longPref()
    var isFolderLimited: Boolean by booleanPref()
    /**
     * Stored as a Gson JSON string.
     */
    var widgetMemoMap: Map<Int, String> by gsonPref(emptyMap())

    fun setMemoId(widgetId: Int, memoId: String) {
        // Copies the map, adds or replaces the entry for this widget, and reassigns it, because
        // mutating the map in place would not go through the delegate's setter.
        widgetMemoMap = widgetMemoMap.toMutableMap().apply { set(widgetId, memoId) }
    }

    // Copies the legacy SharedPreferences values into the DataStore when they are newer than it.
    fun migrate(context: Context) {

        // Kotpref's backing XML file for this model.
        val oldFile = File(context.dataDir, "shared_prefs/UserInfo.xml")
        val newFile = context.preferencesDataStoreFile("app_settings")
        if (!oldFile.exists()) return
        // Skips when DataStore is at least as new. For example, an old file modified at 100 and a
        // new one at 150 returns here, and equal times return too.
        if (newFile.exists() && oldFile.lastModified() <= newFile.lastModified()) return

        // Zero is the unset default, so it and 2700 skip the version update step.
        if (appVersionCode != 0 && appVersionCode != 2700) {
            AppVersionMigrationUseCase.migrateVersionUpdateForSharedPreferences(appVersionCode)
        }

        // Non-null values are always written, and the widget map is stored as a JSON string.
        val preferences = mutablePreferencesOf(
            intPreferencesKey("themeColor").to(themeColor),
            intPreferencesKey("memoTextSize").to(textSize),
            stringPreferencesKey("appFontRawValue").to(fontFamily),
            intPreferencesKey("passcodeGracePeriodMinutes").to(passcodeMinutes),
            booleanPreferencesKey("isBiometricPasscodeUnlockEnabled")
                .to(usePasscodeWithBiometrics),
            intPreferencesKey("appVersionCode").to(appVersionCode),
            intPreferencesKey("memoListSortModeRawValue").to(memoListSortTypeValue),
            longPreferencesKey("installedAt").to(installDateTime),
            longPreferencesKey("reviewAlertShownAt").to(reviewAlertShownDateTime),
            booleanPreferencesKey("hasPurchasedAdRemoval").to(boughtHideAd),
            longPreferencesKey("premiumExpiresAt").to(premiumDueDateTime),
            longPreferencesKey("folderLimitReferenceAt").to(folderCreationDateTime),
            booleanPreferencesKey("isFolderCountLimitEnabled").to(isFolderLimited),
            stringPreferencesKey("widgetMemoMap").to(Gson().toJson(widgetMemoMap))
        ).apply {
            // Nullable settings are only set when present, so an absent key stands for null.
            selectedAlternateIconName?.let {
                set(stringPreferencesKey("selectedAlternateIconName"), it)
            }
            selectedFolderId?.let {
                set(stringPreferencesKey("selectedFolderId"), it)
            }
            selectedMemoId?.let {
                set(stringPreferencesKey("selectedMemoId"), it)
            }
            passCode?.let {
                set(stringPreferencesKey("passcode"), it)
            }
            backgroundImageName?.let {
                set(stringPreferencesKey("presetBackgroundImageName"), it)
            }
        }
        // The context must be set before the snapshot is written. The legacy file is deleted only
        // after writeSnapshot returns.
        PreferencesDataStore.set(context)
        PreferencesDataStore.writeSnapshot(preferences)
        context.deleteSharedPreferences("UserInfo")
    }

    fun migrateBackgroundImageName() {
        // getInt returns 0 when the legacy key is missing.
        val id = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("backgroundImageId", 0)
        // A stored id of -1 maps to the random constant. Any other id maps to the first name whose
        // resource id matches, or to null if none does.
        backgroundImageName = when (id) {
            0 -> null
            -1 -> Preferences.BACKGROUND_IMAGE_NAME_RANDOM
            else -> AppSettings.backgroundImageNames.firstOrNull { context.resourceId(it) == id }
        }
    }

    fun migrateWidgetMemoMap() {
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).all.forEach {
            // Keys such as "widgetMemoId12" give widget 12. Entries with a non-numeric suffix or a
            // non-String value are skipped.
            if (!it.key.startsWith("widgetMemoId")) return@forEach
            val widgetId = it.key.removePrefix("widgetMemoId").toIntOrNull() ?: return@forEach
            val memoId = it.value as? String ?: return@forEach
            setMemoId(widgetId = widgetId, memoId = memoId)
        }
    }
}
