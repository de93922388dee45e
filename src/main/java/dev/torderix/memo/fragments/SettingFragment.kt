/*
 * Shows the settings screen as a Compose list inside a fragment, where each settings row either
 * swaps another fragment into R.id.container or opens a dialog hosted by SettingFragment, and rows
 * for other apps open their store pages. Preferences are collected from Preferences.flow for
 * display and written through setters on Preferences. Backup and restore run as a small state
 * machine in backupDialogType: Select, then a system document picker, then Restore and
 * RestoreConfirm, ending in Restored or Error. Two activity-result launchers feed the pickers'
 * results back into that state, and onDestroyView sets the window's secure flag from the passcode
 * setting.
 */
package dev.torderix.memo.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import dev.torderix.memo.MainActivity
import dev.torderix.memo.MainApplication
import dev.torderix.memo.R
import dev.torderix.memo.models.AppFont
import dev.torderix.memo.models.AppPreferences
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.BackupManager
import dev.torderix.memo.models.DarkMode
import dev.torderix.memo.models.MemoListSortMode
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.selectedIconName
import dev.torderix.memo.ui.dialogs.CustomColorDialog
import dev.torderix.memo.ui.dialogs.IconSettingDialog
import dev.torderix.memo.ui.dialogs.SingleSelectDialog
import dev.torderix.memo.ui.theme.MemoTheme
import java.util.Locale

/**
 * Dialog visibility lives in remembered Compose state, except backupDialogType, which is a
 * property so the activity-result callbacks, which run outside composition, can set it.
 */
class SettingFragment : Fragment() {

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created. Only on RESULT_OK with a non-null URI does it write the
     * backup, close the dialog and show a toast at the top; a cancelled picker leaves the Select
     * dialog open.
     */
    private val writeResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                // The backup is written synchronously inside the callback, so the dialog closes
                // and the toast appears only after backup returns.
                BackupManager().backup(requireContext(), it)
                // Clearing the state removes the Select dialog, which stayed open behind the
                // picker.
                backupDialogType = null
                Toast.makeText(
                    activity,
                    R.string.created_backup_text,
                    Toast.LENGTH_LONG,
                ).apply {
                    setGravity(Gravity.TOP, 0, 0)
                }.show()
            }
        }
    }

    /**
     * Receives the open-document result and does not restore yet: it moves the state to Restore
     * with the chosen URI, the first of two confirmation dialogs. A cancelled picker leaves the
     * Select dialog showing.
     */
    private val readResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                backupDialogType = BackupDialogType.Restore(it)
            }
        }
    }

    /**
     * Backed by Compose snapshot state, so any write from a callback or a button recomposes
     * SettingContent and swaps the shown backup dialog; null shows none. Nothing here saves it
     * into instance state.
     */
    private var backupDialogType: BackupDialogType? by mutableStateOf(null)

    /**
     * Returns a ComposeView instead of inflating a layout. The strategy disposes the composition
     * when the fragment's view lifecycle ends, which fits this fragment, whose view is torn down
     * each time another fragment replaces it on the back stack.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SettingContent()
            }
        }
    }

    /**
     * Builds the list and every dialog. Each row callback passed to SettingScreen only flips a
     * flag, sets backupDialogType or navigates; the blocks below read those flags to decide which
     * dialogs to compose.
     */
    @Composable
    private fun SettingContent() {
        val context = LocalContext.current
        // Keying remember on context keeps one flow across recompositions; Preferences.current
        // supplies the first value, so the screen renders before the flow emits.
        val preferences by remember(context) { Preferences.flow(context) }
            .collectAsState(initial = Preferences.current)

        var showIconDialog by remember { mutableStateOf(false) }
        // Seeded once, from the stored alternate icon name or, when that is null, from the
        // context's selectedIconName. Afterwards only the icon dialog callback changes it.
        var iconName by remember {
            mutableStateOf(
                preferences.selectedAlternateIconName ?: requireContext().selectedIconName(),
            )
        }
        var showDarkModeDialog by remember { mutableStateOf(false) }
        var showRestartDialog by remember { mutableStateOf(false) }
        // Holds the pending choice while the dark-mode dialog is open; it reaches Preferences only
        // when that dialog closes.
        var darkModeSelection by remember { mutableStateOf(preferences.darkMode) }
        var showThemeDialog by remember { mutableStateOf(false) }
        var showCustomColorDialog by remember { mutableStateOf(false) }
        var showFontSizeDialog by remember { mutableStateOf(false) }
        var showFontDialog by remember { mutableStateOf(false) }
        var showSortDialog by remember { mutableStateOf(false) }

        MemoTheme {
            // The current primary color as an ARGB Int, used to mark the matching preset in the
            // theme dialog and as the custom dialog's starting color.
            val themeColor = MaterialTheme.colorScheme.primary.toArgb()

            // Arguments follow SettingScreen's parameter order: passcode, hide ad, dark mode,
            // theme color, background image, font size, font, backup, sort, icon.
            SettingScreen(
                preferences,
                {
                    // Replacing the container and adding to the back stack lets Back return here;
                    // the view is rebuilt on return, so the remembered dialog flags start again as
                    // false.
                    parentFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.container, PasscodeSettingFragment()).commit()
                },
                {
                    parentFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.container, HideAdFragment()).commit()
                },
                {
                    // Resyncs the pending choice with the collected preferences before opening, so
                    // an earlier pick does not carry over.
                    darkModeSelection = preferences.darkMode
                    showDarkModeDialog = true
                },
                { showThemeDialog = true },
                {
                    parentFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.container, BackgroundFragment()).commit()
                },
                { showFontSizeDialog = true },
                { showFontDialog = true },
                { backupDialogType = BackupDialogType.Select },
                { showSortDialog = true },
                { showIconDialog = true },
            )

            // Captured in type so the Restore and RestoreConfirm branches can read uri through a
            // smart cast, which Kotlin does not allow on a delegated property.
            when (val type = backupDialogType) {
                // The cancel button sits in the confirm slot; each of the two actions launches a
                // system document picker while this dialog stays composed.
                BackupDialogType.Select -> AlertDialog(
                    onDismissRequest = { backupDialogType = null },
                    confirmButton = {
                        TextButton(onClick = { backupDialogType = null }) {
                            Text(stringResource(android.R.string.cancel))
                        }
                    },
                    title = { Text(stringResource(R.string.backup)) },
                    text = {
                        Column {
                            // Create uses ACTION_CREATE_DOCUMENT with AppSettings.backupName as
                            // the suggested file name; the result goes to writeResultLauncher.
                            TextButton(
                                onClick = {
                                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                    intent.type = "application/octet-stream"
                                    intent.putExtra(Intent.EXTRA_TITLE, AppSettings.backupName)
                                    writeResultLauncher.launch(intent)
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(stringResource(R.string.create_backup))
                            }
                            // Restore uses ACTION_OPEN_DOCUMENT filtered to application MIME
                            // types; the result goes to readResultLauncher, which only advances
                            // the state to Restore.
                            TextButton(
                                onClick = {
                                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                    intent.type = "application/*"
                                    readResultLauncher.launch(intent)
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(stringResource(R.string.restore_backup))
                            }
                        }
                    },
                )

                is BackupDialogType.Restore -> AlertDialog(
                    onDismissRequest = { backupDialogType = null },
                    confirmButton = {
                        TextButton(onClick = { backupDialogType = BackupDialogType.RestoreConfirm(type.uri) }) {
                            Text(stringResource(android.R.string.ok))
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { backupDialogType = null }) {
                            Text(stringResource(android.R.string.cancel))
                        }
                    },
                    title = { Text(stringResource(R.string.restore_backup)) },
                    text = { Text(stringResource(R.string.restore_backup_text)) },
                )

                is BackupDialogType.RestoreConfirm -> AlertDialog(
                    onDismissRequest = { backupDialogType = null },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                backupDialogType = try {
                                    // Restore runs synchronously in the click handler: a normal
                                    // return leads to Restored, and any Exception leads to Error,
                                    // so this dialog is replaced either way.
                                    BackupManager().restore(requireContext(), type.uri)
                                    BackupDialogType.Restored
                                } catch (e: Exception) {
                                    // The exception is not inspected, so every failure shows the
                                    // same restore_error_text.
                                    BackupDialogType.Error
                                }
                            },
                        ) {
                            Text(stringResource(android.R.string.ok))
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { backupDialogType = null }) {
                            Text(stringResource(android.R.string.cancel))
                        }
                    },
                    title = { Text(stringResource(R.string.restore_backup)) },
                    text = { Text(stringResource(R.string.restore_confirm_text)) },
                )

                // The app process is ended once the restored dialog is closed
                BackupDialogType.Restored -> AlertDialog(
                    onDismissRequest = {
                        backupDialogType = null
                        Process.killProcess(Process.myPid())
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                backupDialogType = null
                                Process.killProcess(Process.myPid())
                            },
                        ) {
                            Text(stringResource(android.R.string.ok))
                        }
                    },
                    title = { Text(stringResource(R.string.restore_backup)) },
                    text = { Text(stringResource(R.string.restored_backup_text)) },
                )

                // Every way out of the error dialog clears the state, so the flow must be started
                // again from the backup row.
                BackupDialogType.Error -> AlertDialog(
                    onDismissRequest = { backupDialogType = null },
                    confirmButton = {
                        TextButton(onClick = { backupDialogType = null }) {
                            Text(stringResource(android.R.string.ok))
                        }
                    },
                    title = { Text(stringResource(R.string.error)) },
                    text = { Text(stringResource(R.string.restore_error_text)) },
                )

                // No backup dialog is shown while the state is null.
                null -> {}
            }

            if (showIconDialog) {
                // A pick is both stored and copied into local iconName, so the dialog shows the
                // new selection from its own state.
                IconSettingDialog(
                    iconName,
                    { name: String ->
                        Preferences.selectedAlternateIconName = name
                        iconName = name
                    },
                    { showIconDialog = false },
                )
            }

            if (showDarkModeDialog) {
                // Choosing an entry only updates darkModeSelection; the commit waits for the
                // dismiss callback.
                SingleSelectDialog(
                    stringResource(R.string.dark_mode),
                    DarkMode.entries.map { it to it.text(requireContext()) },
                    darkModeSelection,
                    { mode: DarkMode -> darkModeSelection = mode },
                    {
                        // On close, a changed mode is saved and the restart prompt opens. Example:
                        // with mode A stored, picking B saves B and shows the prompt, while
                        // picking A again, or nothing, closes with nothing saved.
                        showDarkModeDialog = false
                        if (preferences.darkMode != darkModeSelection) {
                            Preferences.darkMode = darkModeSelection
                            showRestartDialog = true
                        }
                    },
                )
            }

            if (showRestartDialog) {
                // Shared by dismiss and OK, so either way out applies the mode through
                // MainApplication.setDarkMode and starts MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing MainActivity
                // in the task.
                val onRestart = {
                    showRestartDialog = false
                    (requireContext().applicationContext as MainApplication).setDarkMode()
                    val intent = Intent(requireContext(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
                AlertDialog(
                    onDismissRequest = onRestart,
                    confirmButton = {
                        TextButton(onClick = onRestart) {
                            Text(stringResource(android.R.string.ok))
                        }
                    },
                    text = { Text(stringResource(R.string.restart_app_text)) },
                )
            }

            if (showThemeDialog) {
                // Presets are (color, label) pairs, and an entry keyed null is appended for the
                // custom option. The selected key is the preset equal to themeColor, or null when
                // the current color matches no preset.
                val themeColors = AppSettings.themeColors(requireContext())
                SingleSelectDialog(
                    stringResource(R.string.settings_theme_color),
                    themeColors + Pair<Int?, String>(null, stringResource(R.string.color_custom)),
                    themeColors.firstOrNull { it.first == themeColor }?.first,
                    { color: Int? ->
                        // A null value stands for the custom color entry
                        if (color == null) {
                            showCustomColorDialog = true
                        } else {
                            // A preset pick is applied at once, with no separate confirm step
                            // here.
                            updateThemeColor(color)
                        }
                    },
                    { showThemeDialog = false },
                )
            }

            if (showCustomColorDialog) {
                // Starts from the current primary color and sends each chosen color through the
                // same updateThemeColor path as the presets.
                CustomColorDialog(
                    themeColor,
                    ::updateThemeColor,
                    { showCustomColorDialog = false },
                )
            }

            if (showFontSizeDialog) {
                // Offers 14 through 22 inclusive, nine entries labelled like 16dp; each pick is
                // written straight to preferences.
                SingleSelectDialog(
                    stringResource(R.string.settings_font_size),
                    (14..22).map { it to "${it}dp" },
                    preferences.memoTextSize,
                    { size: Int -> Preferences.memoTextSize = size },
                    { showFontSizeDialog = false },
                )
            }

            if (showSortDialog) {
                // Each sort pick is stored immediately, with no confirm step.
                SingleSelectDialog(
                    stringResource(R.string.memo_list_sort),
                    MemoListSortMode.entries.map { it to it.text(requireContext()) },
                    preferences.memoListSortMode,
                    { sortMode: MemoListSortMode -> Preferences.memoListSortMode = sortMode },
                    { showSortDialog = false },
                )
            }

            if (showFontDialog) {
                // Lists only fonts that isAvailable accepts for this context, stores a pick and
                // asks a hosting MainActivity to refresh its font. The trailing lambda previews
                // each option as bodyLarge in its own family, falling back to FontFamily.Default
                // when fontFamily returns null.
                SingleSelectDialog(
                    stringResource(R.string.settings_font),
                    AppFont.entries
                        .filter { it.isAvailable(requireContext()) }
                        .map { it to it.title(requireContext()) },
                    preferences.appFont,
                    { font: AppFont ->
                        Preferences.appFont = font
                        (context as? MainActivity)?.updateFont()
                    },
                    { showFontDialog = false },
                ) { font: AppFont ->
                    MaterialTheme.typography.bodyLarge.copy(
                        fontFamily = font.fontFamily() ?: FontFamily.Default,
                    )
                }
            }
        }
    }

    /**
     * Shared by preset and custom picks: it stores the color, recolors a hosting MainActivity,
     * then updates the footer of every fragment in the parent manager that is a BaseFragment. The
     * safe casts skip any other host or fragment.
     */
    internal fun updateThemeColor(color: Int) {
        Preferences.themeColor = color
        (activity as? MainActivity)?.updateColor()
        parentFragmentManager.fragments.forEach { (it as? BaseFragment)?.updateFooterColor() }
    }

    /**
     * States of the backup flow; Restore and RestoreConfirm carry the picked document's URI
     * between the two confirmation steps.
     */
    private sealed interface BackupDialogType {
        data object Select : BackupDialogType
        data class Restore(val uri: Uri) : BackupDialogType
        data class RestoreConfirm(val uri: Uri) : BackupDialogType
        data object Error : BackupDialogType
        data object Restored : BackupDialogType
    }

    /**
     * Runs whenever the view is torn down, including when another settings fragment replaces this
     * one. The window's FLAG_SECURE, which blocks screenshots and recents previews, is then set or
     * cleared to match the passcode setting stored at that moment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (Preferences.current.usePasscode) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

/**
 * Stateless list: all values come in through preferences and all actions leave through the
 * callbacks, so SettingFragment owns every behavior.
 */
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

    // Subtitles are recomputed from preferences on each recomposition; for example, a memoTextSize
    // of 18 shows as 18dp.
    val fontName = preferences.appFont.title(context)
    val fontSizeText = "${preferences.memoTextSize}dp"
    val passcodeText = stringResource(
        if (preferences.usePasscode) R.string.setting_state_on else R.string.setting_state_off,
    )
    val sortModeText = preferences.memoListSortMode.text(context)
    // The code below reads each triple as title, store id and icon resource; the recommended
    // section is omitted when the list is empty.
    val otherApps = AppSettings.otherApps(context)

    // A transparent container lets whatever sits behind the fragment show through; the list adds
    // 8dp above and 24dp below the Scaffold's padding, with 16dp on each side.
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
            // Rows appear in this fixed order, which differs from the parameter order; each row's
            // test tag is built from its localized title.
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
            // The header and app rows are added only when AppSettings.otherApps returns entries.
            if (otherApps.isNotEmpty()) {
                item {
                    SettingHeader(stringResource(R.string.recommended_apps))
                }
                // Keying remember on app and context keeps one click lambda per entry across
                // recompositions.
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
                                            // Locale.ROOT keeps the lowercased app type
                                            // independent of the device language; for example, a
                                            // type named FOO gives utm_source=memo_foo.
                                            append("utm_source=memo_")
                                            append(
                                                AppSettings.appType.name
                                                    .lowercase(Locale.ROOT),
                                            )
                                            append("&utm_medium=cross_promo")
                                            append("&utm_campaign=setting_recommended_apps")
                                        },
                                    )
                                // The store id is appended as is, while the referrer was
                                // percent-encoded above, so its & and = stay inside the single
                                // referrer parameter.
                                val link =
                                    buildString {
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

/**
 * A section label in fixed gray with a 44dp top gap that separates it from the rows above; it is
 * internal, so other screens in the module can use it.
 */
@Composable
internal fun SettingHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 14.dp, top = 44.dp, end = 0.dp, bottom = 4.dp),
        color = Color(0xFF888888),
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * A tappable row whose test tag is setting_item_ plus the title. A null subtitle passes null as
 * supportingContent, so ListItem lays out a single line instead of an empty slot.
 */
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

/**
 * Like SettingRow, but with a 24dp icon with rounded corners in the leading slot and no subtitle.
 * The image has no content description, so accessibility services announce only the title.
 */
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
