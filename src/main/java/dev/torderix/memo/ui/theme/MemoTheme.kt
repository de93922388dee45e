package dev.torderix.memo.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import dev.torderix.memo.models.Preferences

/**
 * The app's Material 3 theme. primary is the theme colour from Preferences and follows it as it
 * changes; text on it is white, as on the app's toolbars.
 */
@Composable
fun MemoTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Preferences.current fills the first frame before the flow emits.
    val preferences by remember(context) { Preferences.flow(context) }
        .collectAsState(initial = Preferences.current)
    val primary = Color(preferences.themeColor)
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) {
            darkColorScheme(primary = primary, onPrimary = Color.White)
        } else {
            lightColorScheme(primary = primary, onPrimary = Color.White)
        },
        content = content,
    )
}
