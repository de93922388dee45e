/*
 * Holds one shared row-scoped composable lambda showing the platform's own OK string, so the
 * button label needs no app resource and follows the system language.
 */
package dev.torderix.memo.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Suppress("ObjectPropertyName", "ClassName")
object ComposableSingletonsSelectionDialogs {
	/* Cached singleton composable lambda */
	internal val okButtonLabel: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(android.R.string.ok))
	}
}
