package dev.torderix.memo

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.core.view.children
import dev.torderix.memo.dialogs.SelectWidgetMemoDialogFragment
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** The home-screen widget, drawn into a bitmap, and the memo choice that a tap leads to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(app)

    /** A store that holds the given memos alone. */
    private fun memos(vararg bodies: String): List<Memo> {
        val memos = bodies.map { Memo().apply { body = it } }
        RealmStore.realm.writeBlocking {
            query(Memo::class, "TRUEPREDICATE").find().forEach { delete(it) }
            memos.forEach { copyToRealm(it) }
        }
        return memos
    }

    /** A widget placed on the home screen: the launcher binds it and asks the provider to draw it. */
    private fun place() = shadowOf(manager).createWidget(MemoAppWidget::class.java, R.layout.memo_app_widget)

    private fun drawn(manager: AppWidgetManager, id: Int): Bitmap =
        (shadowOf(manager).getViewFor(id).findViewById<ImageView>(R.id.memo_widget_image).drawable as BitmapDrawable).bitmap

    /** Whether text of the given colour was drawn (the prompt is grey, a memo dark). */
    private fun Bitmap.hasPixel(color: Int): Boolean {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        return pixels.any { it == color }
    }

    /** A tap on the widget: the intent that its PendingIntent starts. */
    private fun tap(id: Int): Intent {
        shadowOf(manager).getViewFor(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    private fun selectionDialog(activity: MainActivity) =
        activity.allFragments().filterIsInstance<SelectWidgetMemoDialogFragment>().singleOrNull()?.dialog

    /**
     * On a device every context reaches the one widget service. Robolectric gives each activity
     * context its own AppWidgetManager, so the placed widgets (with their sizes) are bound there too
     * before the activity's onCreate, as the service would show them.
     */
    @Before
    fun shareTheWidgetService() {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                val provider = ComponentName(app, MemoAppWidget::class.java)
                manager.getAppWidgetIds(provider).forEach {
                    AppWidgetManager.getInstance(activity).bindAppWidgetIdIfAllowed(it, provider, manager.getAppWidgetOptions(it))
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    @Test
    fun widgetShowsAPromptThenTheMemoChosenAfterATap() {
        val (memo) = memos("Shopping")
        Preferences.premiumExpiresAt = null
        val id = place()
        manager.updateAppWidgetOptions(
            id,
            bundleOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH to 200, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to 120),
        )
        val density = app.resources.displayMetrics.density
        val prompt = drawn(manager, id)
        assertEquals((200 * density).toInt() to (120 * density).toInt(), prompt.width to prompt.height)
        assertTrue(prompt.hasPixel(Color.parseColor("#999999")))

        val intent = tap(id)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        val controller = launchMain(intent)
        val choices = (shadowOf(selectionDialog(controller.get()) as AlertDialog).view as ViewGroup).children.single()
        (choices as RadioGroup).children.map { it as RadioButton }.single { it.text == "Shopping" }.performClick()
        assertEquals(memo.id, Preferences.current.widgetMemoId(id))

        // Widgets are drawn again when the app pauses.
        controller.pause()
        val chosen = drawn(AppWidgetManager.getInstance(controller.get()), id)
        assertTrue(chosen.hasPixel(app.getColor(R.color.text_color)))
        assertFalse(chosen.hasPixel(Color.parseColor("#999999")))
    }

    @Test
    fun aFurtherWidgetNeedsPremiumAndOneWithItsMemoOpensIt() {
        val (first, second) = memos("First", "Second")
        val (one, two, three) = listOf(place(), place(), place())
        Preferences.setWidgetMemoId(one, first.id)
        Preferences.setWidgetMemoId(two, second.id)
        Preferences.setWidgetMemoId(three, "")

        // Unpaid, with two widgets that show memos: the Premium message instead of the choice.
        Preferences.premiumExpiresAt = null
        var activity = launchMain(tap(three)).get()
        assertEquals(
            app.getString(R.string.premium_widget_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString(),
        )
        assertNull(selectionDialog(activity))

        Preferences.premiumExpiresAt = ZonedDateTime.now().plusDays(30)
        activity = launchMain(tap(three)).get()
        assertTrue(selectionDialog(activity)!!.isShowing)

        // A widget whose memo exists opens that memo.
        activity = launchMain(tap(one)).get()
        assertNull(selectionDialog(activity))
        assertEquals(first.id, activity.shown<MemoFragment>()!!.memo!!.id)

        // A start with other extras and no widget id offers no choice.
        activity = launchMain(launcherIntent().putExtra("origin", "shortcut")).get()
        assertNull(selectionDialog(activity))
    }
}
