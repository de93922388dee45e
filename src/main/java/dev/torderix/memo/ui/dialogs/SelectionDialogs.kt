/*
 * Shows a modal dialog that lists labelled options as a radio group. Tapping a row marks it
 * selected and reports its value at once through onSelect. The only button closes the dialog. The
 * local selection starts from initialValue and resets whenever the caller passes a different one.
 * Each label's text style comes from optionStyle, which defaults to the surrounding text style.
 */
package dev.torderix.memo.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * 単一選択用のダイアログ
 */
@Composable
fun <T> SingleSelectDialog(
    title: String,
    options: List<Pair<T, String>>,
    initialValue: T,
    onSelect: (T) -> Unit,
    onDismissRequest: () -> Unit,
    optionStyle: @Composable (T) -> TextStyle = { LocalTextStyle.current }
) {
    // Keying remember on initialValue rebuilds this state when the caller supplies a new initial
    // value, discarding any local pick. Rows compare values with equals, so duplicate values in
    // options would all show as selected together.
    var selectedValue by remember(initialValue) { mutableStateOf(initialValue) }

    // Tapping outside the dialog and pressing OK both call onDismissRequest. There is no separate
    // confirm callback, so a choice takes effect on tap, not on OK.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        title = { Text(text = title) },
        text = {
            LazyColumn(
                modifier = Modifier.selectableGroup()
            ) {
                // Each Pair is destructured into value and label. No key is given, so rows are
                // tracked by position in the list.
                items(options) { (value, label) ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = (selectedValue == value),
                                onClick = {
                                    selectedValue = value
                                    onSelect(value)
                                },
                                role = Role.RadioButton
                            )
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null because the Row's selectable modifier handles the click.
                        // This makes the whole row one touch target and one accessibility node
                        // with the RadioButton role.
                        RadioButton(
                            selected = (selectedValue == value),
                            onClick = null
                        )
                        // optionStyle is called separately for each row with that row's value, so
                        // each option can have its own style.
                        Text(
                            text = label,
                            modifier = Modifier.padding(start = 8.dp),
                            style = optionStyle(value)
                        )
                    }
                }
            }
        }
    )
}
