package dev.torderix.memo.fragments

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.torderix.memo.R
import dev.torderix.memo.models.AppPreferences
import dev.torderix.memo.models.AppSettings
import java.util.Locale

@Composable
private fun SettingScreen(
    preferences: AppPreferences,
    onPasscodeLockClick: () -> Unit,
    onHideAdClick: () -> Unit,
    onDarkModeClick: () -> Unit,
    onThemeColorClick: () -> Unit,
    onBackgroundImageClick: () -> Unit,
    onFontSizeClick: () -> Unit,
    onFontClick: () -> Unit,
    onBackupClick: () -> Unit,
    onMemoListSortClick: () -> Unit,
    onSettingsIconClick: () -> Unit,
) {
    val context = LocalContext.current

    val fontName = preferences.appFont.title(context)
    // Shown as the raw number with a "dp" suffix, e.g. 16 becomes "16dp".
    val fontSizeText = "${preferences.memoTextSize}dp"
    val passcodeText = stringResource(
        if (preferences.usePasscode) R.string.setting_state_on else R.string.setting_state_off,
    )
    val sortModeText = preferences.memoListSortMode.text(context)
    // Read on each recomposition; an empty list hides the whole recommended section.
    val otherApps = AppSettings.otherApps(context)

    Scaffold(
        topBar = {},
        containerColor = Color.Transparent,
    ) { paddingValues ->
        LazyColumn(
            modifier =
            Modifier
                .fillMaxSize()
                .testTag("setting_list"),
            contentPadding = PaddingValues(16.dp, paddingValues.calculateTopPadding() + 8.dp, 16.dp, paddingValues.calculateBottomPadding() + 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows appear in the order written here.
            item {
                SettingRow(
                    title = stringResource(R.string.settings_theme_color),
                    subtitle = null,
                    onClick = onThemeColorClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.settings_background_image),
                    subtitle = null,
                    onClick = onBackgroundImageClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.dark_mode),
                    subtitle = preferences.darkMode.text(context),
                    onClick = onDarkModeClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.settings_font_size),
                    subtitle = fontSizeText,
                    onClick = onFontSizeClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.settings_font),
                    subtitle = fontName,
                    onClick = onFontClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.passcode_lock),
                    subtitle = passcodeText,
                    onClick = onPasscodeLockClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.settings_backup),
                    subtitle = null,
                    onClick = onBackupClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.hide_ad),
                    subtitle = null,
                    onClick = onHideAdClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.memo_list_sort),
                    subtitle = sortModeText,
                    onClick = onMemoListSortClick,
                )
            }
            item {
                SettingRow(
                    title = stringResource(R.string.settings_icon),
                    subtitle = null,
                    onClick = onSettingsIconClick,
                )
            }
            // With no other apps, both the header and its rows are left out.
            if (otherApps.isNotEmpty()) {
                item {
                    SettingHeader(stringResource(R.string.recommended_apps))
                }
                // Each entry is a triple: first is the shown title, second the store package id,
                // third the icon drawable resource.
                items(otherApps) { app ->
                    val title = app.first
                    SettingIconRow(
                        title = title,
                        iconRes = app.third,
                        onClick =
                        remember(app, context) {
                            {
                                // Opens the app's Play Store page with a cross-promotion referrer
                                val referrerId =
                                    Uri.encode(
                                        buildString {
                                            append("utm_source=memo_")
                                            append(
                                                AppSettings.appType.name
                                                    .lowercase(Locale.ROOT),
                                            )
                                            append("&utm_medium=cross_promo")
                                            append("&utm_campaign=setting_recommended_apps")
                                        },
                                    )
                                val link =
                                    buildString {
                                        // The package id from app.second becomes the id parameter,
                                        // and the already-encoded referrer is appended as one
                                        // value.
                                        append("https://play.google.com/store/apps/details?id=")
                                        append(app.second)
                                        append("&referrer=")
                                        append(referrerId)
                                    }
                                val intent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                context.startActivity(intent)
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun SettingHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 14.dp, top = 44.dp, end = 0.dp, bottom = 4.dp),
        color = Color(0xFF888888),
        style = MaterialTheme.typography.titleSmall,
    )
}

@Composable
private fun SettingRow(
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = {
            Text(
                text = title,
                color = colorResource(id = R.color.text_color),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("setting_item_$title")
                .clickable(onClick = onClick),
        supportingContent =
            subtitle?.let {
                {
                    Text(
                        text = subtitle,
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

@Composable
private fun SettingIconRow(
    title: String,
    iconRes: Int,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = {
            Text(
                text = title,
                color = colorResource(id = R.color.text_color),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("setting_item_$title")
                .clickable(onClick = onClick),
        leadingContent = {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier =
                    Modifier
                        .size(24.dp)
                        .clip(RoundedCornerShape(4.dp)),
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
