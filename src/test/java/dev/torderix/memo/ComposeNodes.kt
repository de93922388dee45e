package dev.torderix.memo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog

/** The views of the activity's window and of each shown dialog, topmost last. */
fun Activity.windowViews(): List<View> =
    listOf(window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

/** Every view under this one, itself included. */
fun View.allViews(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** The merged semantics nodes of every Compose root on screen, topmost window last. */
fun Activity.composeNodes(): List<SemanticsNode> = windowViews()
    .flatMap { it.allViews().filterIsInstance<RootForTest>() }
    .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

/** The texts and content descriptions that a node shows. */
fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/** Taps the topmost node that shows the text, as a user would, and lets the screen settle. */
fun Activity.tap(text: String) {
    composeNodes().last { text in it.texts() }.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Scrolls the lazy list with the given test tag to the item, so that it is composed. */
fun Activity.scrollTo(tag: String, index: Int) {
    composeNodes().single { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        .config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
    idle()
}
