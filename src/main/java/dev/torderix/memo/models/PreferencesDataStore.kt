/*
 * Persists the app's settings in a DataStore of preferences and serves them both synchronously and
 * as a flow. set(context) must run first: it loads the stored preferences into an in-memory cache
 * and keeps the store handle that every writer needs. Getters only read that cache, so they never
 * wait on storage. Each setter writes through the store with runBlocking and replaces the cache
 * with the result of the edit. snapshot turns raw Preferences into an AppPreferences value,
 * filling in a default for each absent key; both current and flow use it.
 */
package dev.torderix.memo.models

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal object PreferencesDataStore {

    /**
     * Stays null until set(context) runs. Until then, readSnapshot, writeSnapshot and every
     * property setter fail in requireNotNull with IllegalArgumentException.
     */
    private var dataStore: DataStore<Preferences>? = null
    /**
     * Computed once, when the object is first initialized. An absent installedAt therefore reads
     * as the same second for the rest of the process, but as a different second after a restart,
     * until a value is stored.
     */
    private val defaultInstalledAt = Instant.now().epochSecond
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic Map<Int, String> type so Gson can turn the JSON object's
     * string keys into Int, e.g. {"3":"abc"} becomes 3 to "abc".
     */
    private val widgetMemoMapType: Type = object : TypeToken<Map<Int, String>>() {}.type

    /**
     * These strings are the names the values are stored under. Renaming one leaves data already
     * saved under the old name unread.
     */
    private val darkModeRawValueKey = intPreferencesKey("darkModeRawValue")
    private val themeColorKey = intPreferencesKey("themeColor")
    private val memoTextSizeKey = intPreferencesKey("memoTextSize")
    private val selectedAlternateIconNameKey = stringPreferencesKey("selectedAlternateIconName")
    private val appFontRawValueKey = stringPreferencesKey("appFontRawValue")
    private val selectedFolderIdKey = stringPreferencesKey("selectedFolderId")
    private val collapsedFolderIdsKey = stringSetPreferencesKey("collapsedFolderIds")
    private val selectedMemoIdKey = stringPreferencesKey("selectedMemoId")
    private val passcodeKey = stringPreferencesKey("passcode")
    private val passcodeGracePeriodMinutesKey = intPreferencesKey("passcodeGracePeriodMinutes")
    private val isBiometricPasscodeUnlockEnabledKey = booleanPreferencesKey("isBiometricPasscodeUnlockEnabled")
    private val presetBackgroundImageNameKey = stringPreferencesKey("presetBackgroundImageName")
    private val appVersionCodeKey = intPreferencesKey("appVersionCode")
    private val memoListSortModeRawValueKey = intPreferencesKey("memoListSortModeRawValue")
    private val installedAtKey = longPreferencesKey("installedAt")
    private val reviewAlertShownAtKey = longPreferencesKey("reviewAlertShownAt")
    private val hasPurchasedAdRemovalKey = booleanPreferencesKey("hasPurchasedAdRemoval")
    private val premiumExpiresAtKey = longPreferencesKey("premiumExpiresAt")
    private val folderLimitReferenceAtKey = longPreferencesKey("folderLimitReferenceAt")
    private val isFolderCountLimitEnabledKey = booleanPreferencesKey("isFolderCountLimitEnabled")
    private val widgetMemoMapKey = stringPreferencesKey("widgetMemoMap")

    /**
     * Marked volatile so getters on any thread see the cache that the synchronized writers last
     * assigned. It starts empty, so before set(context) every getter returns its default.
     */
    @Volatile
    private var preferences: Preferences = emptyPreferences()

    /**
     * Blocks the calling thread until the store emits its first value. It is synchronized with the
     * writers, so the cache and the handle are assigned without a write interleaving.
     */
    @Synchronized
    fun set(context: Context) {
        val store = context.applicationContext.memoPreferencesDataStore
        preferences = runBlocking { store.data.first() }
        dataStore = store
    }

    /**
     * Builds a fresh AppPreferences from the cached Preferences on every access, without touching
     * storage.
     */
    val current: AppPreferences
        get() = snapshot(preferences)

    /**
     * Reads the store directly rather than the cache, so it does not depend on set(context) having
     * run. It emits again after each write, including writes made through this object.
     */
    fun flow(context: Context): Flow<AppPreferences> =
        context.applicationContext.memoPreferencesDataStore.data.map(::snapshot)

    /**
     * The defaults here match the property getters one for one, so changing a default means
     * changing both places. For example, with no keys stored, darkMode is
     * DarkMode.from(DarkMode.OFF.rawValue), memoTextSize is 18, the three optional dates are null,
     * and widgetMemoMap is parsed from "{}" into an empty map.
     */
    internal fun snapshot(preferences: Preferences): AppPreferences =
        AppPreferences(
            darkMode = DarkMode.from(preferences[darkModeRawValueKey] ?: DarkMode.OFF.rawValue),
            themeColor = preferences[themeColorKey] ?: AppSettings.defaultThemeColor,
            memoTextSize = preferences[memoTextSizeKey] ?: 18,
            selectedAlternateIconName = preferences[selectedAlternateIconNameKey],
            appFont = AppFont.resolve(preferences[appFontRawValueKey] ?: ""),
            selectedFolderId = preferences[selectedFolderIdKey],
            collapsedFolderIds = preferences[collapsedFolderIdsKey] ?: emptySet(),
            selectedMemoId = preferences[selectedMemoIdKey],
            passcode = preferences[passcodeKey],
            passcodeGracePeriodMinutes = preferences[passcodeGracePeriodMinutesKey] ?: 0,
            isBiometricPasscodeUnlockEnabled = preferences[isBiometricPasscodeUnlockEnabledKey] ?: true,
            presetBackgroundImageName = preferences[presetBackgroundImageNameKey],
            appVersionCode = preferences[appVersionCodeKey] ?: 0,
            memoListSortMode = MemoListSortMode.from(preferences[memoListSortModeRawValueKey] ?: 0),
            installedAt = ZonedDateTime.ofInstant(
                Instant.ofEpochSecond(preferences[installedAtKey] ?: defaultInstalledAt),
                ZoneId.systemDefault(),
            ),
            reviewAlertShownAt = dateOrNull(preferences[reviewAlertShownAtKey] ?: 0L),
            hasPurchasedAdRemoval = preferences[hasPurchasedAdRemovalKey] ?: false,
            premiumExpiresAt = dateOrNull(preferences[premiumExpiresAtKey] ?: 0L),
            folderLimitReferenceAt = dateOrNull(preferences[folderLimitReferenceAtKey] ?: 0L),
            isFolderCountLimitEnabled = preferences[isFolderCountLimitEnabledKey] ?: false,
            widgetMemoMap = gson.fromJson(preferences[widgetMemoMapKey] ?: "{}", widgetMemoMapType),
        )

    // An epoch second of 0 means the date was never set.
    private fun dateOrNull(epochSecond: Long): ZonedDateTime? {
        if (epochSecond == 0L) {
            return null
        }
        // The zone is read at call time, so the same stored second can show a different wall-clock
        // time after the device's zone changes.
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), ZoneId.systemDefault())
    }

    /**
     * Returns what the store currently holds rather than the cache. writeSnapshot can later store
     * this value back as a whole.
     */
    @Synchronized
    fun readSnapshot(): Preferences {
        val store = requireNotNull(dataStore)
        return runBlocking { store.data.first() }
    }

    @Synchronized
    fun writeSnapshot(values: Preferences) {
        val store = requireNotNull(dataStore)
        // updateData replaces the whole content with a copy of values, so any key missing from
        // values is deleted. The cache then becomes exactly what was stored.
        preferences = runBlocking {
            store.updateData { values.toPreferences() }
        }
    }

    /**
     * A null value removes the key, so the getter falls back to its default afterwards. edit
     * returns the updated Preferences, which become the cache, so a getter called right after a
     * setter sees the new value.
     */
    @Synchronized
    private fun <T : Any> set(key: Preferences.Key<T>, value: T?) {
        val store = requireNotNull(dataStore)
        preferences = runBlocking {
            store.edit { mutablePreferences ->
                if (value == null) {
                    mutablePreferences.remove(key)
                } else {
                    mutablePreferences[key] = value
                }
            }
        }
    }

    /**
     * Only the Int rawValue is stored, and DarkMode.from maps it back on read.
     */
    var darkMode: DarkMode
        get() = DarkMode.from(preferences[darkModeRawValueKey] ?: DarkMode.OFF.rawValue)
        set(value) = set(darkModeRawValueKey, value.rawValue)

    var themeColor: Int
        get() = preferences[themeColorKey] ?: AppSettings.defaultThemeColor
        set(value) = set(themeColorKey, value)

    var memoTextSize: Int
        get() = preferences[memoTextSizeKey] ?: 18
        set(value) = set(memoTextSizeKey, value)

    var selectedAlternateIconName: String?
        get() = preferences[selectedAlternateIconNameKey]
        set(value) = set(selectedAlternateIconNameKey, value)

    /**
     * Stored as the raw string. snapshot resolves it with AppFont.resolve and passes "" when the
     * key is absent.
     */
    var appFontRawValue: String
        get() = preferences[appFontRawValueKey] ?: ""
        set(value) = set(appFontRawValueKey, value)

    var selectedFolderId: String?
        get() = preferences[selectedFolderIdKey]
        set(value) = set(selectedFolderIdKey, value)

    var collapsedFolderIds: Set<String>
        get() = preferences[collapsedFolderIdsKey] ?: emptySet()
        set(value) = set(collapsedFolderIdsKey, value)

    var selectedMemoId: String?
        get() = preferences[selectedMemoIdKey]
        set(value) = set(selectedMemoIdKey, value)

    var passcode: String?
        get() = preferences[passcodeKey]
        set(value) = set(passcodeKey, value)

    var passcodeGracePeriodMinutes: Int
        get() = preferences[passcodeGracePeriodMinutesKey] ?: 0
        set(value) = set(passcodeGracePeriodMinutesKey, value)

    /**
     * Defaults to true when absent, while the other Boolean settings default to false.
     */
    var isBiometricPasscodeUnlockEnabled: Boolean
        get() = preferences[isBiometricPasscodeUnlockEnabledKey] ?: true
        set(value) = set(isBiometricPasscodeUnlockEnabledKey, value)

    var presetBackgroundImageName: String?
        get() = preferences[presetBackgroundImageNameKey]
        set(value) = set(presetBackgroundImageNameKey, value)

    var appVersionCode: Int
        get() = preferences[appVersionCodeKey] ?: 0
        set(value) = set(appVersionCodeKey, value)

    var memoListSortModeRawValue: Int
        get() = preferences[memoListSortModeRawValueKey] ?: 0
        set(value) = set(memoListSortModeRawValueKey, value)

    /**
     * Until a value is set, this reads defaultInstalledAt from this process rather than a stored
     * time.
     */
    var installedAt: Long
        get() = preferences[installedAtKey] ?: defaultInstalledAt
        set(value) = set(installedAtKey, value)

    /**
     * Zero means never set. snapshot maps it to null through dateOrNull, and the same applies to
     * premiumExpiresAt and folderLimitReferenceAt.
     */
    var reviewAlertShownAt: Long
        get() = preferences[reviewAlertShownAtKey] ?: 0L
        set(value) = set(reviewAlertShownAtKey, value)

    var hasPurchasedAdRemoval: Boolean
        get() = preferences[hasPurchasedAdRemovalKey] ?: false
        set(value) = set(hasPurchasedAdRemovalKey, value)

    var premiumExpiresAt: Long
        get() = preferences[premiumExpiresAtKey] ?: 0L
        set(value) = set(premiumExpiresAtKey, value)

    var folderLimitReferenceAt: Long
        get() = preferences[folderLimitReferenceAtKey] ?: 0L
        set(value) = set(folderLimitReferenceAtKey, value)

    var isFolderCountLimitEnabled: Boolean
        get() = preferences[isFolderCountLimitEnabledKey] ?: false
        set(value) = set(isFolderCountLimitEnabledKey, value)

    /**
     * The getter parses the JSON anew on each read. The setter serializes the whole map and
     * replaces the stored one, and Int keys are written as JSON string keys, which the getter's
     * type token turns back into Int.
     */
    var widgetMemoMap: Map<Int, String>
        get() = gson.fromJson(preferences[widgetMemoMapKey] ?: "{}", widgetMemoMapType)
        set(value) = set(widgetMemoMapKey, gson.toJson(value))
}
