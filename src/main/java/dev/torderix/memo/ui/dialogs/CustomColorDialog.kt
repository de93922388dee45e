/*
 * Shows a color picker dialog that reports each color change to the caller as it happens. An
 * alert-styled surface holds a title, an embedded view-based picker and one button. There is no
 * separate confirm step, because every change has already been passed to onColorChanged before the
 * dialog closes.
 */
package dev.torderix.memo.ui.dialogs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import com.jaredrummler.android.colorpicker.ColorPickerView
import dev.torderix.memo.R

@Composable
fun CustomColorDialog(
    color: Int,
    onColorChanged: (Int) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Wrapping the callback in state keeps the picker's listener calling the latest onColorChanged
    // after recomposition, without rebuilding the factory lambda.
    val onColorChangedState = rememberUpdatedState(onColorChanged)
    Dialog(onDismissRequest = onDismissRequest) {
        Surface(
            shape = AlertDialogDefaults.shape,
            color = AlertDialogDefaults.containerColor
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(id = R.string.color_custom),
                    modifier = Modifier.padding(
                        start = 24.dp,
                        top = 24.dp,
                        end = 24.dp
                    ),
                    style = MaterialTheme.typography.headlineSmall,
                )
                // AndroidView calls the factory only when it first creates the picker view. A
                // color passed in on a later recomposition therefore does not reach a picker that
                // already exists.
                AndroidView(
                    factory = remember(color, onColorChangedState) {
                        { context: Context ->
                            ColorPickerView(context).apply {
                                setColor(color, true)
                                // The listener reads the state's current value at call time, so it
                                // uses whichever callback the most recent composition supplied.
                                setOnColorChangedListener { newColor ->
                                    onColorChangedState.value.invoke(newColor)
                                }
                            }
                        }
                    },
                    modifier = Modifier.padding(12.dp)
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Save only dismisses the dialog, since the chosen color has already been
                    // delivered through the change listener.
                    TextButton(onClick = onDismissRequest) {
                        Text(text = stringResource(id = R.string.save))
                    }
                }
            }
        }
    }

}
