/*
 * Draws a Material 3 top bar whose title comes from a string resource and whose background, title
 * and icon use the theme's primary and onPrimary colours. A back arrow appears only when
 * onBackClick is non-null, so the default null gives a bar with no navigation icon. The arrow is
 * auto-mirrored, so it flips in right-to-left layouts, and its spoken description is read from a
 * string resource.
 */
package dev.torderix.memo.ui.components

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.torderix.memo.R

@Composable
fun AppTopBar(
    @StringRes titleResId: Int,
    onBackClick: (() -> Unit)? = null
) {
    TopAppBar(
        title = { Text(text = stringResource(titleResId)) },
        navigationIcon = {
            if (onBackClick != null) {
                IconButton(onClick = onBackClick) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.back_button)
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
        )
    )
}
