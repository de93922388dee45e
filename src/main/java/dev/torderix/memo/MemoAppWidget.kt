/*
 * Renders a memo home-screen widget by drawing ordinary views into a bitmap and handing that
 * bitmap to the widget's RemoteViews, which can only show it through an ImageView. updateAppWidget
 * first attaches a tap action that opens MainActivity. It then works out the widget's pixel size
 * from the dp options it reports. Next it builds a LinearLayout with a TextView under a day-mode
 * context themed from Preferences, and fills it with the memo linked to this widget id or with a
 * prompt. Last, it lays out and draws that tree and pushes the result through AppWidgetManager.
 */
package dev.torderix.memo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.drawToBitmap

import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore

import io.github.zentelin.krdb.ext.query

fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.memo_app_widget)

    // Click to open app
    val intent = Intent(context, MainActivity::class.java)
    // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK makes
    // a tap start MainActivity in a fresh task rather than resume the existing stack.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    val extras = Bundle()
    extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    intent.putExtras(extras)
    // The widget id is also the request code, so each widget instance keeps its own PendingIntent
    // with its own extras; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
    val pendingIntent = PendingIntent.getActivity(
        context,
        appWidgetId,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    views.setOnClickPendingIntent(R.id.memo_app_widget_layout, pendingIntent)

    val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
    // Portrait pairs the minimum width with the maximum height and landscape the reverse,
    // following how launchers report a widget's size per orientation; the values are dp and are
    // clamped to at least 1 so the bitmap never gets a zero dimension.
    val width = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 1)
    } else {
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 1)
    }.let { if (it > 1) it else 1 }
    val height = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 1)
    } else {
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 1)
    }.let { if (it > 1) it else 1 }

    val metrics = context.resources.displayMetrics
    // Converts dp to pixels and truncates, so 110 dp at density 2.625 gives 288.75 and is stored
    // as 288.
    val widthPixels = (width * metrics.density).toInt()
    val heightPixels = (height * metrics.density).toInt()
    // Clears the night bits of the current uiMode and sets night-no, so that R.color.text_color
    // and the drawable resolve to their day values even when the system is in dark mode.
    val configuration = Configuration()
    configuration.uiMode = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK.inv()) or
            Configuration.UI_MODE_NIGHT_NO
    val nonNightContext = context.createConfigurationContext(configuration)
    nonNightContext.setTheme(Preferences.appFont.styleId())
    val linearLayout = LinearLayout(nonNightContext).apply {
        orientation = LinearLayout.VERTICAL
        background = ResourcesCompat.getDrawable(nonNightContext.resources, R.drawable.shape_rounded_corners_8dp, null)
        // 51 of 255 alpha tints the rounded background with the theme color.
        backgroundTintList = ColorStateList.valueOf(Preferences.themeColor).withAlpha(51) // 20%
    }
    val textView = TextView(nonNightContext).apply {
        setPadding(20, 20, 20, 20)
        setWidth(widthPixels)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textSize = Preferences.memoTextSize.toFloat()
    }

    val preferences = Preferences.current
    val memoId = preferences.widgetMemoId(appWidgetId)
    // Looks the memo up by id; a missing id and a memo that no longer exists both fall through to
    // the placeholder text below.
    val foundMemo = if (memoId != null) { RealmStore.realm.query<Memo>("id == $0", memoId).first().find() } else null
    foundMemo?.let {
        textView.text = it.body
        textView.setTextColor(nonNightContext.resources.getColor(R.color.text_color, null))
    } ?: run {
        textView.text = context.getString(R.string.widget_select_memo)
        textView.setTextColor(Color.parseColor("#999999"))
    }
    linearLayout.addView(textView)
    // Measure and layout must run before drawToBitmap, which needs a laid-out view with a nonzero
    // size.
    linearLayout.measure(widthPixels, heightPixels)
    linearLayout.layout(0, 0, widthPixels, heightPixels)
    views.setImageViewBitmap(R.id.memo_widget_image, linearLayout.drawToBitmap())
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/**
 * The home-screen widget: each placed widget is drawn by updateAppWidget, when the launcher asks
 * for an update and when the widget is resized.
 */
class MemoAppWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { updateAppWidget(context, appWidgetManager, it) }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }
}
