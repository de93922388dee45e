/*
 * Declares the Context extension that opens the app's preferences DataStore under one fixed file
 * name.
 */
package dev.torderix.memo.models

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val PREFERENCES_DATA_STORE_NAME = "app_settings"

internal val Context.memoPreferencesDataStore by preferencesDataStore(
    name = PREFERENCES_DATA_STORE_NAME,
)
