/*
 * Extension helpers for the app's UI and storage. The theme-colour helpers derive the status bar
 * shade, tint dialog buttons and style the toolbar. The icon helpers chain together:
 * componentNames builds candidate activity aliases from classNamePrefix, selectedComponentName
 * picks the enabled one, and selectedIconName strips the prefix back off. The generic Realm
 * helpers query by "id" and "position" fields. The write helpers take a MutableRealm receiver,
 * while setPosition reads the shared RealmStore.realm.
 */
package dev.torderix.memo.models

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.firebase.analytics.FirebaseAnalytics

import dev.torderix.memo.MainActivity
import dev.torderix.memo.usecases.BackgroundImageUseCase
import dev.torderix.memo.viewmodels.BaseViewModel
import dev.torderix.memo.views.AutoSizeDialogTitleView

import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.TypedRealm
import io.github.zentelin.krdb.ext.query
import io.github.zentelin.krdb.types.RealmObject

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val classNamePrefix = "dev.torderix.memo.MainActivity_"

/**
 * Lowers hue by 6 degrees and lightness by 0.09, each clamped at 0 rather than wrapping. For
 * example, HSL (200, 0.5, 0.5) becomes (194, 0.5, 0.41), and a hue of 3 becomes 0.
 */
fun Int.actionBarColorToStatusBarColor(): Int {
    val hsl = floatArrayOf(0f, 0f, 0f)
    ColorUtils.colorToHSL(this, hsl)
    hsl[0] = max(0f, hsl[0] - 6)
    hsl[2] = max(0f, hsl[2] - 0.09f)

    return ColorUtils.HSLToColor(hsl)
}

/**
 * AlertDialogのボタンの色をアプリ全体のテーマカラーに合わせる
 */
fun AlertDialog.setButtonColor(): AlertDialog = apply {
    // The buttons are only looked up once the dialog is shown. This replaces any OnShowListener
    // set earlier on the dialog.
    setOnShowListener {
        getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Preferences.themeColor)
        getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Preferences.themeColor)
        getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(Preferences.themeColor)
    }
}

/**
 * AlertDialogのTitleをAutoSizeDialogTitleViewで表示する
 */
fun AlertDialog.Builder.setAutoSizeTitle(title: CharSequence): AlertDialog.Builder {
    setTitle(title)
    setCustomTitle(AutoSizeDialogTitleView(context, title = title))
    return this
}

/**
 * Builds one ComponentName per alternate icon name, as prefix plus name; for example "red" gives
 * "dev.torderix.memo.MainActivity_red". A null package name becomes "".
 */
fun Context.componentNames(): List<ComponentName> = AppSettings.alternateIconNames
    .map { ComponentName(packageName ?: "", classNamePrefix + it) }

/**
 * Only an alias whose state is explicitly ENABLED matches; one in the DEFAULT state does not. If
 * no alias matches, the result falls back to the "_default" alias.
 */
fun Context.selectedComponentName(): ComponentName = componentNames().firstOrNull {
    packageManager?.getComponentEnabledSetting(it) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
} ?: ComponentName(packageName ?: "", classNamePrefix + "default")

/**
 * Uses the flags-object overload on API 33 and above and the int overload below. Only
 * NameNotFoundException maps to false; other exceptions propagate.
 */
fun PackageManager.isInstalled(packageName: String): Boolean {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            getPackageInfo(packageName, 0)
        }
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * For example, "dev.torderix.memo.MainActivity_default" yields "default".
 */
fun Context.selectedIconName(): String {
    val className = selectedComponentName().className
    return className.removePrefix(classNamePrefix)
}

/**
 * ActionBarを設定する
 */
fun Fragment.setToolbar(toolbar: Toolbar, useBackButton: Boolean) {
    // The cast throws if the host activity is not an AppCompatActivity.
    val activity = requireActivity() as AppCompatActivity
    toolbar.setBackgroundColor(Preferences.themeColor)
    toolbar.setTitleTextAppearance(context, Preferences.appFont.styleId())
    toolbar.setTitleTextColor(Color.WHITE)
    activity.setSupportActionBar(toolbar)

    if (useBackButton) {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The provider is bound to viewLifecycleOwner at RESUMED, so it only handles selections
        // while the view is resumed. Returning true consumes every item selected in that time,
        // though only home pops the parent back stack.
        this.activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    android.R.id.home -> {
                        parentFragmentManager.popBackStack()
                    }
                }
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }
}

/**
 * ImageViewとその親Viewの背景を更新する
 */
fun Fragment.updateBackgroundImage(imageView: ImageView, baseView: View) {

    // When no image is available, the image is cleared and the base view becomes transparent.
    val bitmap = BackgroundImageUseCase.image(requireContext())
    bitmap?.let {
        val isCustomImage = BackgroundImageUseCase.isCustomImage(requireContext())
        // Custom images are center-cropped with no margin, while built-in images use the
        // configured scale type and margin. The base view takes the bitmap's corner colour so the
        // margins blend in.
        imageView.scaleType = if (isCustomImage) ImageView.ScaleType.CENTER_CROP else AppSettings.scaleType
        val margin = if (isCustomImage) 0 else AppSettings.backgroundImageMargin
        imageView.layoutParams = (imageView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            setMargins(
                margin,
                margin,
                margin,
                margin,
            )
        }

        imageView.setImageBitmap(bitmap)
        baseView.setBackgroundColor(bitmap.cornerColor())
    } ?: run {
        imageView.setImageDrawable(null)
        baseView.setBackgroundColor(Color.TRANSPARENT)
    }
}

/**
 * ステータスバーの色を上書きする
 */
fun Activity.updateStatusBarColor(color: Int = Preferences.themeColor.actionBarColorToStatusBarColor()) {
    // On API 35 and above, the colour goes into the activity-scoped BaseViewModel's
    // statusBarColorDrawable, and only for MainActivity; other activities are left unchanged.
    // Below API 35, the window colour is set directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        (this as? MainActivity)
            ?.let { ViewModelProvider(it)[BaseViewModel::class.java] }
            ?.statusBarColorDrawable
            ?.value = ColorDrawable(color)
    } else {
        window.statusBarColor = color
    }
}

/**
 * フォーカスを当ててキーボードを表示する
 */
fun EditText.showKeyboard(context: Context) {
    // The keyboard is only requested if the view accepted focus.
    if (requestFocus()) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

/**
 * 少しだけ待ってからキーボードを表示する
 */
fun EditText.showKeyboardWithDelay(context: Context, lifecycleOwner: LifecycleOwner) {
    // Waits 200 ms off the main thread, then shows the keyboard on Main. Both coroutines run in
    // the owner's lifecycleScope, so they are cancelled with it.
    lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        Thread.sleep(200)

        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            showKeyboard(context)
        }
    }
}

/**
 * Logs an event named "Action" carrying one string parameter.
 */
fun Context.recordActionLog(key: String, value: String) {
    FirebaseAnalytics.getInstance(this).logEvent("Action", Bundle().apply {
        putString(key, value)
    })
}

/**
 * getIdentifier returns 0 when no drawable has that name.
 */
fun Context.resourceId(imageName: String): Int =
    resources.getIdentifier(imageName, "drawable", packageName)

fun Context.cornerColor(resourceId: Int): Int {
    val bitmap = BitmapFactory.decodeResource(
        resources,
        resourceId,
    )
    // Falls back to transparent when the resource does not decode to a bitmap.
    return bitmap?.cornerColor() ?: Color.TRANSPARENT
}

/**
 * Samples pixel (1,1), or 0 on an axis of size 1; for example, a 1x100 bitmap reads (0,1).
 */
fun Bitmap.cornerColor(): Int = getPixel(min(1, width - 1), min(1, height - 1))

/**
 * Drops the alpha byte and formats six lowercase hex digits; for example, 0xFF3366CC gives
 * "3366cc".
 */
fun Color.colorCode(color: Int): String = String.format("%06x", 0xFFFFFF and color)

/**
 * EditTextのCaretと選択ハンドルの色を変更する
 */
fun EditText.setCaretColor(color: Int) {
    // Does nothing below API 29. With no existing cursor drawable, a 6-pixel-wide GradientDrawable
    // is installed so there is something to tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val drawable = textCursorDrawable ?: GradientDrawable().apply {
            setSize(6, 0)
        }
        textCursorDrawable = drawable
        textCursorDrawable?.setTint(color)
        textSelectHandle?.setTint(color)
        textSelectHandleLeft?.setTint(color)
        textSelectHandleRight?.setTint(color)
    }
}

/**
 * RealmDB の操作を簡単にするための機能群を定義
 */
inline fun <reified T> T.setPosition()
        where T : RealmObject, T : Sortable {
    // The next position is the highest stored position of T plus 1, or 1 when none exist; for
    // example, positions 1, 2 and 5 give 6. Only the field is set, nothing is saved.
    val nextPosition = (RealmStore.realm
        .query<T>()
        .max("position", Int::class)
        .find() ?: 0) + 1
    position = nextPosition
}

/**
 * Returns the first object whose id matches, or null.
 */
inline fun <reified T : RealmObject> TypedRealm.find(id: String): T? =
    this.query<T>("id == $0", id)
        .first()
        .find()

inline fun <reified T : RealmObject> MutableRealm.update(
    id: String,
    block: (T) -> Unit,
) {
    // The block edits the stored object in place; an unknown id does nothing.
    this.query<T>("id == $0", id)
        .first()
        .find()
        ?.also { block(it) }
}

inline fun <reified T : RealmObject> MutableRealm.delete(id: String) {
    // An unknown id is ignored.
    find<T>(id)
        ?.let { delete(it) }
}

inline fun <reified T> MutableRealm.createOrUpdate(
    id: String?,
    block: ( T, Boolean ) -> Unit,
): String where T : RealmObject, T : Identifiable {
    // An existing id gets the block with false and is returned even when no object matches, in
    // which case the block never runs.
    if (id != null) {
        val existingItem = this.find<T>(id)
        existingItem?.let { block(it, false) }
        return id
    } else {
        // 引数なしのコンストラクタで新規作成する
        val constructor = T::class.constructors.first { it.parameters.isEmpty() }
        // The block receives true and fills the object before copyToRealm stores it. If T has no
        // no-argument constructor, first throws.
        val item = constructor.call()
        block(item, true)
        this.copyToRealm(item)
        return item.id
    }
}

inline fun <reified T> MutableRealm.sortTo(id: String, position: Int)
        where T : RealmObject, T : Sortable {
    // Every object at or above the target position, the moved one included, shifts up by one, and
    // then the moved object takes the target. For example, moving the item at 3 of positions 1, 2
    // and 3 to 1 gives old 1 at 2, old 2 at 3 and the moved item at 1. A missing id changes
    // nothing.
    this.find<T>(id)?.let {
        this.query<T>("position >= $0", position)
            .find()
            .forEach { item ->
                item.position++
            }
        it.position = position
    }
}

/**
 * Display density as a pixels-per-dp ratio.
 */
val Context.dp : Float
    get() = resources.displayMetrics.density

/**
 * Multiplies by the density and truncates, so the result is in pixels; for example, 10 at density
 * 2.75 gives 27.
 */
fun Context.toDp(px: Int) : Int = (px * dp).toInt()

/**
 * requireContext throws if the fragment is not attached.
 */
fun Fragment.toDp(px: Int) : Int = requireContext().toDp(px)
