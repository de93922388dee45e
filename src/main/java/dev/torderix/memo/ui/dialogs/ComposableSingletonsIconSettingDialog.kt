/*
 * Keeps two shared composable lambdas: a row-scoped button label showing the platform's OK string
 * and a title showing the app's icon-setting string. Stored as object fields, each is one instance
 * reused by every caller.
 */
package dev.torderix.memo.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.torderix.memo.R

@Suppress("ObjectPropertyName", "ClassName")
object ComposableSingletonsIconSettingDialog {
	/* Cached singleton composable lambda */
	internal val okButtonLabel: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(android.R.string.ok))
	}

	/* Cached singleton composable lambda */
	internal val title: @Composable () -> Unit = {
		Text(text = stringResource(R.string.settings_icon))
	}
}
