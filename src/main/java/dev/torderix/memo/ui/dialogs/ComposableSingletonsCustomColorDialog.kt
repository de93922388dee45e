/*
 * Holds one shared composable lambda for row-scoped button content that shows the app's localized
 * close label, reused wherever that button is drawn.
 */
package dev.torderix.memo.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.torderix.memo.R

@Suppress("ObjectPropertyName", "ClassName")
object ComposableSingletonsCustomColorDialog {
	/* Cached singleton composable lambda */
	internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(R.string.close))
	}
}
