/*
 * Shows the background settings screen as Compose content inside a fragment. It offers three rows:
 * a gallery of bundled illustrations (only when such images exist), a system photo picker, and a
 * reset. A picked image URI goes to BackgroundImageUseCase inside a coroutine tied to the fragment
 * lifecycle. The boolean result decides which action-log entry is written and which snackbar
 * message appears. The picker callback and the Scaffold share one snackbar state, and every tap,
 * plus each view creation, records an action-log entry under "background".
 */
package dev.torderix.memo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import dev.torderix.memo.R
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.recordActionLog
import dev.torderix.memo.ui.components.AppTopBar
import dev.torderix.memo.ui.theme.MemoTheme
import dev.torderix.memo.usecases.BackgroundImageUseCase
import kotlinx.coroutines.launch

class BackgroundFragment : Fragment() {

    /**
     * Held as a fragment field rather than remembered in composition, so the picker callback and
     * the composed SnackbarHost use the same instance.
     */
    private val snackbarHostState = SnackbarHostState()

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the fragment starts, as the Activity Result API requires. A null URI means the picker was
     * closed without a choice, and then nothing is logged or shown.
     */
    private val imagePicker = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // The application context is taken once, before the coroutine starts, so the use case
            // and the log call do not depend on the fragment's own context.
            val appContext = requireContext().applicationContext
            lifecycleScope.launch {
                // A true result logs "imageSet" and shows the finish message. A false result logs
                // "imageSetFailed" and shows the error string.
                val ok = BackgroundImageUseCase.setCustomImage(appContext, uri)
                appContext.recordActionLog("background", if (ok) "imageSet" else "imageSetFailed")
                // showSnackbar suspends until the message is dismissed, which is why it runs
                // inside the launched coroutine after the use case returns.
                snackbarHostState.showSnackbar(
                    getString(if (ok) R.string.gallery_list_finish else R.string.background_image_error),
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so coming back from the gallery via the back stack
        // logs another "view" entry.
        requireContext().recordActionLog("background", "view")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, rather
            // than when the view detaches from the window, so it lives and ends with the
            // fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MemoTheme {
                    Scaffold(
                        topBar = {
                            AppTopBar(
                                R.string.settings_background_image,
                            ) {
                                // The top bar's back action pops the latest back stack entry,
                                // returning to whichever screen added this one.
                                parentFragmentManager.popBackStack()
                            }
                        },
                        snackbarHost = { SnackbarHost(snackbarHostState) },
                        containerColor = Color.Transparent,
                    ) { padding ->
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(
                                top = padding.calculateTopPadding(),
                                bottom = padding.calculateBottomPadding(),
                            ),
                        ) {
                            // The illustration gallery is only offered when bundled images exist
                            if (AppSettings.backgroundImageNames.isNotEmpty()) {
                                item {
                                    ListItem(
                                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                                        headlineContent = { Text(stringResource(R.string.background_illustration)) },
                                        modifier = Modifier.clickable {
                                            requireContext().recordActionLog("background", "illustrationCellTapped")
                                            // Recording the transaction on the back stack lets
                                            // popBackStack, or the system back button, bring this
                                            // screen back in place of the gallery.
                                            parentFragmentManager.beginTransaction().addToBackStack(null).replace(
                                                R.id.container,
                                                GalleryListFragment().apply {
                                                    // The gallery is told to show its back button when
                                                    // it is opened from here.
                                                    arguments = bundleOf("showBackButton" to true)
                                                },
                                            ).commit()
                                        },
                                    )
                                }
                            }
                            item {
                                ListItem(
                                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                                    headlineContent = { Text(stringResource(R.string.background_image)) },
                                    modifier = Modifier.clickable {
                                        requireContext().recordActionLog("background", "imageCellTapped")
                                        // ImageOnly limits the system picker to images. The chosen
                                        // URI arrives later in the imagePicker callback, not here.
                                        imagePicker.launch(
                                            PickVisualMediaRequest(
                                                ActivityResultContracts.PickVisualMedia.ImageOnly,
                                            ),
                                        )
                                    },
                                )
                            }
                            item {
                                ListItem(
                                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                                    headlineContent = { Text(stringResource(R.string.background_reset)) },
                                    modifier = Modifier.clickable {
                                        // The reset runs directly in the click handler, and no
                                        // result is checked, so the reset message is always shown,
                                        // unlike the image path.
                                        BackgroundImageUseCase.reset(requireContext())
                                        requireContext().recordActionLog("background", "reset")
                                        // A coroutine is needed because showSnackbar is a suspend
                                        // function and the click lambda is not.
                                        lifecycleScope.launch {
                                            snackbarHostState.showSnackbar(getString(R.string.gallery_list_did_reset))
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
