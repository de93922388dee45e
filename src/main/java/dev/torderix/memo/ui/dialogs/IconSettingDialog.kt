/*
 * Shows a dialog with a three-column grid of launcher icon choices, one cell per name in
 * AppSettings.alternateIconNames. Each cell loads the matching launcher mipmap by name and
 * rasterizes it at 64dp. Tapping a cell passes its name to onIconSelected. The cell that equals
 * currentIconName gets a label on top. Both the Close button and dismissing the dialog call
 * onDismissRequest.
 */
package dev.torderix.memo.ui.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import dev.torderix.memo.R
import dev.torderix.memo.models.AppSettings

/**
 * The dialog keeps no selection of its own, so the label moves only when the caller passes a new
 * currentIconName, and choosing an icon does not close the dialog.
 */
@Composable
fun IconSettingDialog(
    currentIconName: String,
    onIconSelected: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    // Converts 64dp to pixels so the bitmap matches the displayed Image size; at density 2.0 this
    // gives 128 px.
    val parentSize = LocalDensity.current.run { 64.dp.roundToPx() }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) {
                Text(text = stringResource(R.string.close))
            }
        },
        title = { Text(text = stringResource(R.string.icon_setting)) },
        text = {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.selectableGroup(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Icon names are the grid keys, so each name must appear only once in the list.
                items(AppSettings.alternateIconNames, key = { it }) {
                    // Load the launcher mipmap for this icon name and rasterize it at the icon size
                    val bitmap = remember(context, it, parentSize) {
                        // "default" maps to ic_launcher, and any other name, such as "dark", maps
                        // to ic_launcher_dark.
                        val resName = if (it == "default") "ic_launcher" else "ic_launcher_$it"
                        // Every name needs a matching mipmap in the app's own package, because the
                        // drawable is dereferenced with !!.
                        val resId = context.resources.getIdentifier(resName, "mipmap", context.packageName)
                        val drawable = context.getDrawable(resId)!!
                        drawable.toBitmap(parentSize, parentSize).asImageBitmap()
                    }
                    // The RadioButton role inside the selectableGroup tells accessibility services
                    // these cells are single-choice options.
                    Box(
                        Modifier.selectable(
                            selected = it == currentIconName,
                            role = Role.RadioButton,
                            onClick = { onIconSelected(it) },
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(bitmap = bitmap, contentDescription = it, Modifier.size(64.dp))
                        // The half-transparent label is centered over the icon by the Box
                        // alignment.
                        if (it == currentIconName) {
                            Text(
                                text = stringResource(R.string.selecting),
                                modifier = Modifier.background(Color.White.copy(alpha = 0.5f)),
                                color = Color.Black,
                            )
                        }
                    }
                }
            }
        },
    )
}
