/*
 * Shows a two-column grid of preset background images under two action rows, and applies the
 * user's choice through BackgroundImageUseCase. Taps on the reset and random rows act at once,
 * while a tap on an image only stores its name in dialogImageName. The confirm dialog then applies
 * that image, logs the action and shows a snackbar. The fragment hosts the screen in a ComposeView
 * and keeps the grid's first visible index, which the screen reports on each scroll change and
 * reads as its start index when its view is built again.
 */
package dev.torderix.memo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment

import dev.torderix.memo.R
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.recordActionLog
import dev.torderix.memo.models.resourceId
import dev.torderix.memo.ui.components.AppTopBar
import dev.torderix.memo.ui.theme.MemoTheme
import dev.torderix.memo.usecases.BackgroundImageUseCase

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

// 背景画像のプリセット選択画面。
// 画像をタップすると確認ダイアログを表示し、確定で背景に設定する。
@Composable
fun GalleryListScreen(
    initialFirstVisibleItemIndex: Int,
    onFirstVisiblePositionChanged: (Int) -> Unit,
    onBack: (() -> Unit)?
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The index is read only when the state is first created, so later changes to the argument do
    // not move the grid; the fragment's field matters only when a fresh view is composed.
    val gridState = rememberLazyGridState(initialFirstVisibleItemIndex)
    val snackbarHostState = remember { SnackbarHostState() }
    // The flow is remembered per context, so recomposition does not subscribe again, and
    // Preferences.current is the value used until the flow emits.
    val prefs = remember(context) { Preferences.flow(context) }.collectAsState(Preferences.current).value
    // Non-null while the confirm dialog is open, and holds the name of the image that was tapped.
    var dialogImageName by remember { mutableStateOf<String?>(null) }

    // snapshotFlow emits the index once at start and then only when it changes, so the callback
    // runs once per new first item, not for every pixel scrolled. Keying on gridState restarts
    // this only if that state object is replaced.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex }
            .collect { onFirstVisiblePositionChanged(it) }
    }

    Scaffold(
        topBar = { AppTopBar(R.string.gallery_list_title, onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = scaffoldPadding.calculateTopPadding())
        ) {
            GalleryListActionRow(
                text = stringResource(R.string.gallery_list_reset),
                onClick = remember(context, scope, snackbarHostState) {
                    {
                        BackgroundImageUseCase.reset(context)
                        context.recordActionLog("background", "reset")
                        // showSnackbar suspends until the snackbar is dismissed, so it runs in the
                        // remembered scope instead of inside the click handler.
                        scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.gallery_list_did_reset)) }
                    }
                }
            )
            GalleryListActionRow(
                text = stringResource(R.string.gallery_list_random),
                onClick = remember(context, scope, snackbarHostState) {
                    {
                        // Stores the random marker in place of a concrete image name.
                        BackgroundImageUseCase.setPresetImage(context, Preferences.BACKGROUND_IMAGE_NAME_RANDOM)
                        context.recordActionLog("background", "illustrationSet")
                        scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.gallery_list_be_random)) }
                    }
                }
            )
            // The lambda captures prefs when it is built. Keying it on the preset name rebuilds
            // it, and so moves the selected mark, whenever the chosen image changes.
            val gridContent: LazyGridScope.() -> Unit = remember(prefs.presetBackgroundImageName) {
                {
                    // Items are addressed by index into AppSettings.backgroundImageNames, so grid
                    // position 0 is its first name. Each item's onClick is remembered by name, so
                    // it keeps one identity across recompositions.
                    items(AppSettings.backgroundImageNames.size) { index ->
                        val imageName = AppSettings.backgroundImageNames[index]
                        val onClick = remember(imageName) { { dialogImageName = imageName } }
                        GalleryListImageItem(
                            imageName = imageName,
                            selected = imageName == prefs.presetBackgroundImageName,
                            onClick = onClick
                        )
                    }
                }
            }
            // Two fixed columns with 5 dp gaps split the width evenly, and each cell makes itself
            // square in GalleryListImageItem.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.tool_bar_background)),
                state = gridState,
                contentPadding = PaddingValues(0.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                content = gridContent
            )
        }
    }

    // The dialog exists only while a name is held; clearing the name on dismiss or confirm removes
    // it from composition.
    dialogImageName?.let { name ->
        GalleryListBackgroundDialog(
            imageName = name,
            onDismiss = { dialogImageName = null },
            onConfirm = remember(context, name, scope, snackbarHostState) {
                {
                    BackgroundImageUseCase.setPresetImage(context, name)
                    context.recordActionLog("background", "illustrationSet")
                    // Clearing the name closes the dialog, which disposes its effect and so posts
                    // the event that shows ads again.
                    dialogImageName = null
                    scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.gallery_list_finish)) }
                }
            }
        )
    }
}

@Composable
private fun GalleryListActionRow(text: String, onClick: () -> Unit) {
    // A fixed 60 dp row with its label centred and a 1 dp divider drawn along its bottom edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(colorResource(R.color.content_background))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = colorResource(R.color.gallery_action_text),
            fontSize = 18.sp
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(R.color.tertiary_line_color))
        )
    }
}

@Composable
private fun GalleryListImageItem(imageName: String, selected: Boolean, onClick: () -> Unit) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.content_background))
            .clickable(onClick = onClick)
    ) {
        // aspectRatio(1f) makes the image as tall as it is wide, and Fit scales the drawable
        // inside that square without cropping.
        Image(
            painter = painterResource(context.resourceId(imageName)),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentScale = ContentScale.Fit
        )
        // Only the current preset gets the 96 dp badge at its top-right corner; the badge carries
        // the content description, while the thumbnail has none.
        if (selected) {
            Image(
                painter = painterResource(R.drawable.gallery_background_selected),
                contentDescription = stringResource(R.string.selecting),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(96.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
private fun GalleryListBackgroundDialog(
    imageName: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    val context = LocalContext.current
    // Hides ads when the dialog enters composition and shows them again when it leaves. Because
    // the effect is keyed on imageName, a different image posts a fresh hide-and-show pair.
    DisposableEffect(imageName) {
        EventBus.getDefault().post(BaseFragment.HideAdEvent())
        onDispose { EventBus.getDefault().post(BaseFragment.ShowAdEvent()) }
    }
    // Tapping outside or pressing back calls onDismiss, the same as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        Surface(color = MaterialTheme.colorScheme.surface) {
            Column {
                Image(
                    painter = painterResource(context.resourceId(imageName)),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Cancel comes before the confirm button, and both sit at the right end of the
                    // row.
                    TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.cancel), fontFamily = NotoSansJpBold) }
                    TextButton(onClick = onConfirm) { Text(text = stringResource(R.string.set_background), fontFamily = NotoSansJpBold) }
                }
            }
        }
    }
}

/**
 * Hosts GalleryListScreen and passes it the remembered scroll index and an optional back action.
 */
class GalleryListFragment : Fragment() {

    /**
     * Held by the fragment rather than the composition, so the grid reopens where it was when the
     * view is created again on returning from the back stack.
     */
    private var firstVisiblePosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so it survives
            // window detach but ends when the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MemoTheme {
                    // The back action exists only when the arguments hold showBackButton as true;
                    // a missing bundle or key gives null. When present, it pops the top entry from
                    // the parent fragment manager's back stack.
                    GalleryListScreen(
                        firstVisiblePosition,
                        { firstVisiblePosition = it },
                        if (arguments?.getBoolean("showBackButton") == true) {
                            { parentFragmentManager.popBackStack() }
                        } else null,
                    )
                }
            }
        }
    }
}
