/*
 * Holds ready-made composable lambdas for a settings screen: dialog titles, messages, button
 * labels, a top bar and a list header. Each lambda only renders text looked up with
 * stringResource, so it keeps no text of its own and the current configuration's string is
 * resolved every time it composes. Since they are vals of an object, each lambda is created once
 * when the object is first used. Callers then get the same instance on every recomposition instead
 * of allocating a new lambda.
 */
package dev.torderix.memo.fragments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import dev.torderix.memo.R
import dev.torderix.memo.ui.components.AppTopBar

/**
 * Only acts as a namespace; it has no state beyond the nested object's vals, which never change
 * after initialization.
 */
object ComposableSingletons {
    // SettingFragment's lambdas, named apart from the ComposableSingletons$SettingFragmentKt that the Compose compiler makes.
    object SettingFragmentLambdas {
        /**
         * Plain () -> Unit lambdas like this one fit slots with no receiver, such as a dialog's
         * title or text.
         */
        internal val backupDialogTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.settings_backup)
            )
        }

        /**
         * The RowScope receiver matches the content slot of Material3 buttons. fillMaxWidth makes
         * the Text span the whole row, so TextAlign.Start puts the label at the leading edge
         * instead of leaving it centered by the row.
         */
        internal val createBackupButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.create_backup),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start
            )
        }

        internal val restoreBackupButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.restore_backup),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start
            )
        }

        /**
         * Uses the platform's android.R string rather than an app resource, so the label follows
         * the system translation.
         */
        internal val backupDialogCancelButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.cancel)
            )
        }

        /**
         * The restore flow uses four title, message and button sets: restore, confirm, restored
         * and error. Each set is its own group of vals, even where the text repeats.
         */
        internal val restoreDialogTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_title)
            )
        }

        internal val restoreDialogMessage: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_message)
            )
        }

        /**
         * Shares R.string.restoring with restoreConfirmDialogConfirmButton, so changing that
         * resource changes both buttons.
         */
        internal val restoreDialogConfirmButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.restoring)
            )
        }

        internal val restoreDialogCancelButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.cancel)
            )
        }

        internal val restoreConfirmDialogTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_confirm_title)
            )
        }

        internal val restoreConfirmDialogMessage: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_confirm_message)
            )
        }

        internal val restoreConfirmDialogConfirmButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.restoring)
            )
        }

        internal val restoreConfirmDialogCancelButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.cancel)
            )
        }

        internal val restoredDialogTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restored_backup_title)
            )
        }

        internal val restoredDialogMessage: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restored_backup_message)
            )
        }

        /**
         * Ok labels here and in the error and dark mode dialogs all read android.R.string.ok.
         */
        internal val restoredDialogOkButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.ok)
            )
        }

        internal val restoreErrorDialogTitle: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_error_title)
            )
        }

        internal val restoreErrorDialogMessage: @Composable () -> Unit = {
            Text(
                stringResource(R.string.restore_backup_error_message)
            )
        }

        internal val restoreErrorDialogOkButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.ok)
            )
        }

        /**
         * Has only a message and an ok button; no title lambda is defined for this alert.
         */
        internal val darkModeAlertMessage: @Composable () -> Unit = {
            Text(
                stringResource(R.string.dark_mode_alert_message)
            )
        }

        internal val darkModeAlertOkButton: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(android.R.string.ok)
            )
        }

        /**
         * AppTopBar takes the resource id itself, not a resolved string.
         */
        internal val settingsTopBar: @Composable () -> Unit = {
            AppTopBar(R.string.settings)
        }

        /**
         * The LazyItemScope receiver lets this lambda serve directly as the content of a lazy list
         * item.
         */
        internal val recommendedAppsHeader: @Composable LazyItemScope.() -> Unit = {
            SettingHeader(
                stringResource(R.string.recommended_apps)
            )
        }
    }
}
