/*
 * Holds the settings that differ between the app's flavors, all derived from one build-wide
 * appType value: theme colors, background image names, purchase product ids, icon names, branding
 * resources, the backup file name and links to sibling apps. Most members are getters or functions
 * that re-evaluate their when on each access, so date-dependent values such as randomImageName and
 * backupName change from call to call. randomImageName starts from backgroundImageNames and then
 * filters it by the current month and day, so the two must agree on name format.
 */
package dev.torderix.memo.models

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import dev.torderix.memo.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Per-flavor settings. Every member branches on appType, so adding an AppType value means
 * adding a branch to each when.
 */
object AppSettings {
    /**
     * Matches the flavor string against known names; any name not listed falls back to Normal.
     */
    val appType: AppType get() {
        // Flavor name of this build
        return when ("caho") {
            "caho" -> AppType.Caho
            "momochy" -> AppType.Momochy
            "usamaru" -> AppType.Usamaru
            else -> AppType.Normal
        }
    }

    /**
     * themeColors puts this value first as its default entry, so changing it here also changes
     * that default swatch.
     */
    val defaultThemeColor: Int get() {
        return when (appType) {
            AppType.Normal -> Color.parseColor("#EA9F46")
            AppType.Caho -> Color.parseColor("#EFB9BE")
            AppType.Momochy -> Color.parseColor("#eab1ad")
            AppType.Usamaru -> Color.parseColor("#2ac4d0")
        }
    }

    /**
     * Returns color and localized label pairs, with the flavor default always first; Momochy
     * offers six entries and the other flavors offer five.
     */
    fun themeColors(context: Context): List<Pair<Int, String>> {
        return when (appType) {
            AppType.Normal -> listOf(
                Pair(defaultThemeColor, context.getString(R.string.default_value)),
                Pair(Color.parseColor("#3ec841"), context.getString(R.string.color_green)),
                Pair(Color.parseColor("#2ad7ce"), context.getString(R.string.color_sky_blue)),
                Pair(Color.parseColor("#654eec"), context.getString(R.string.color_blue)),
                Pair(Color.parseColor("#e74bb0"), context.getString(R.string.color_purple)),
            )
            AppType.Caho -> listOf(
                Pair(defaultThemeColor, context.getString(R.string.default_value)),
                Pair(Color.parseColor("#efcb8d"), context.getString(R.string.color_orange)),
                Pair(Color.parseColor("#73dda6"), context.getString(R.string.color_green)),
                Pair(Color.parseColor("#98bcf2"), context.getString(R.string.color_blue)),
                Pair(Color.parseColor("#e097ef"), context.getString(R.string.color_purple)),
            )
            AppType.Momochy -> listOf(
                Pair(defaultThemeColor, context.getString(R.string.default_value)),
                Pair(Color.parseColor("#f79186"), context.getString(R.string.color_red)),
                Pair(Color.parseColor("#f5b689"), context.getString(R.string.color_orange)),
                Pair(Color.parseColor("#9ed0f0"), context.getString(R.string.color_sky_blue)),
                Pair(Color.parseColor("#9baaf2"), context.getString(R.string.color_blue)),
                Pair(Color.parseColor("#ce9bf2"), context.getString(R.string.color_purple)),
            )
            AppType.Usamaru -> listOf(
                Pair(defaultThemeColor, context.getString(R.string.default_value)),
                Pair(Color.parseColor("#fda42b"), context.getString(R.string.color_orange)),
                Pair(Color.parseColor("#af8ed6"), context.getString(R.string.color_purple)),
                Pair(Color.parseColor("#ff8093"), context.getString(R.string.color_pink)),
                Pair(Color.parseColor("#8fc23b"), context.getString(R.string.color_green)),
            )
        }
    }

    /**
     * Ranges use the half-open operator, so Caho covers 1 to 79 minus the sixteen excluded numbers
     * (63 names), Momochy covers 1 to 40 (40 names), and Usamaru covers 1 to 99 minus eight (91
     * names), all in ascending order.
     */
    val backgroundImageNames: List<String> get() {
        return when (appType) {
            AppType.Normal -> emptyList()
            AppType.Caho -> {
                (1..<80)
                    .minus(setOf(8, 10, 11, 13, 16, 18, 26, 31, 32, 34, 36, 39, 41, 42, 49, 50))
                    .map { "caho_background$it" }
            }
            AppType.Momochy -> {
                (1..<41).map { "momochy_background$it" }
            }
            AppType.Usamaru -> {
                (1..<100)
                    .minus(listOf(2, 4, 28, 29, 44, 46, 60, 61))
                    .map { "usamaru_background$it" }
            }
        }
    }

    /**
     * Works on a mutable copy, so the seasonal removals below never change backgroundImageNames
     * itself.
     */
    val randomImageName: String get() {
        val imageNames = backgroundImageNames.toMutableList()
        val date = LocalDate.now()
        // Packs month and day into one number so that windows can be range checks: month 10, day 5
        // gives 1005, which falls inside 1001..1031.
        val monthDay = date.monthValue * 100 + date.dayOfMonth
        when (appType) {
            AppType.Normal -> {}
            AppType.Usamaru -> {
                // Each of these checks removes a name outside its window, so a seasonal image can
                // only be picked while today's monthDay lies inside that window.
                if (monthDay !in 1001..1031) imageNames.removeAll(listOf("usamaru_background33"))
                if (monthDay !in 1201..1225) imageNames.removeAll(
                    listOf(
                        "usamaru_background35",
                        "usamaru_background45",
                        "usamaru_background48",
                        "usamaru_background49"
                    )
                )
                if (monthDay !in 101..103) imageNames.removeAll(listOf("usamaru_background88"))
                // Both conditions must hold to keep this image: monthDay inside the window and the
                // year equal to the one listed; failing either one removes it.
                if (monthDay !in 101..103 || date.year != 2024) imageNames.removeAll(listOf("usamaru_background44"))
                if (monthDay !in 101..103 || date.year != 2025) imageNames.removeAll(
                    listOf(
                        "usamaru_background70",
                        "usamaru_background71"
                    )
                )
                if (monthDay !in 101..103 || date.year != 2026) imageNames.removeAll(listOf("usamaru_background89"))
            }

            AppType.Momochy -> {}
            // The same window pattern as Usamaru applies here, with names keyed to their own
            // windows.
            AppType.Caho -> {
                if (monthDay !in 101..103) imageNames.removeAll(listOf("caho_background50"))
                if (monthDay !in 1201..1225) imageNames.removeAll(listOf("caho_background49"))
                // These three names are always left out of the random pick, though
                // backgroundImageNames still lists them.
                imageNames.removeAll(
                    listOf(
                        "caho_background68",
                        "caho_background69",
                        "caho_background70"
                    )
                )
            }
        }
        // Normal has no background names, so it always yields the empty string, as does any flavor
        // whose filtered list ends up empty.
        return imageNames.randomOrNull() ?: ""
    }

    /**
     * Each flavor has its own id string, so the purchase for one flavor never matches another's.
     */
    val hideAdProductId: String get() {
        return when (appType) {
            AppType.Normal -> "dev.torderix.memo.hide_ad"
            AppType.Caho -> "dev.torderix.memo.caho.hide_ad"
            AppType.Momochy -> "dev.torderix.memo.momochy.hide_ad"
            AppType.Usamaru -> "dev.torderix.memo.usamaru.hide_ad"
        }
    }

    val premiumProductId: String get() {
        return when (appType) {
            AppType.Normal -> "dev.torderix.memo.premium"
            AppType.Caho -> "dev.torderix.memo.caho.premium"
            AppType.Momochy -> "dev.torderix.memo.momochy.premium"
            AppType.Usamaru -> "dev.torderix.memo.usamaru.premium"
        }
    }

    /**
     * The first entry is always "default"; the rest are numbered names, giving six for Normal,
     * five for Caho, six for Momochy and twenty for Usamaru.
     */
    val alternateIconNames: List<String> get() {
        return when (appType) {
            AppType.Normal -> {
                listOf("default") + (1..3).map { "icon2_$it" } + (1..2).map { "icon3_$it" }
            }
            AppType.Caho -> listOf("default") + (2..5).map { "caho$it" }
            AppType.Momochy -> listOf("default") + (1..5).map { "momochy$it" }
            AppType.Usamaru -> listOf("default") + (2..20).map { "usamaru$it" }
        }
    }

    /**
     * Only Caho has a text notice; callers must handle null for the others.
     */
    val copyright: String? get() {
        return when (appType) {
            AppType.Normal -> null
            AppType.Caho -> "©Caho"
            AppType.Momochy -> null
            AppType.Usamaru -> null
        }
    }

    /**
     * Only Usamaru has a logo; its id comes from passing the name to context.resourceId, and every
     * other flavor returns null.
     */
    fun logoResourceId(context: Context): Int? {
        return when (appType) {
            AppType.Normal -> null
            AppType.Caho -> null
            AppType.Momochy -> null
            AppType.Usamaru -> context.resourceId("usamaru_logo")
        }
    }

    fun copyrightResourceId(context: Context): Int? {
        return when (appType) {
            AppType.Normal -> null
            AppType.Caho -> null
            AppType.Momochy -> null
            AppType.Usamaru -> context.resourceId("usamaru_copyright")
        }
    }

    /**
     * Momochy is the only flavor that crops its background to fill; the others fit the whole image
     * inside the view.
     */
    val scaleType: ImageView.ScaleType get() {
        return when (appType) {
            AppType.Normal -> ImageView.ScaleType.CENTER_INSIDE
            AppType.Momochy -> ImageView.ScaleType.CENTER_CROP
            AppType.Usamaru -> ImageView.ScaleType.CENTER_INSIDE
            AppType.Caho -> ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * 画像をはみ出して表示したい場合に使う
     */
    val backgroundImageMargin: Int get() {
        // Caho's negative value is the only nonzero margin.
        return when (appType) {
            AppType.Normal -> 0
            AppType.Momochy -> 0
            AppType.Usamaru -> 0
            AppType.Caho -> -60
        }
    }

    /**
     * The name is built from the flavor prefix, "Memo", today's yyyyMMdd date and ".hbk", so a
     * Caho backup becomes CahoMemo followed by eight digits and ".hbk".
     */
    val backupName: String get() {
        val appName = when (appType) {
            AppType.Normal -> "Memo"
            AppType.Momochy -> "Momochy"
            AppType.Usamaru -> "Usamaru"
            AppType.Caho-> "Caho"
        }
        val date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd", Locale.JAPANESE))
        return "${appName}Memo$date.hbk"
    }

    /**
     * Each Triple holds a localized app name, a package name and a drawable id; otherApps checks
     * the package name to decide what is shown.
     */
    fun allOtherApps(context: Context): List<Triple<String, String, Int>> {
        return when (appType) {
            AppType.Normal -> listOf(
                Triple(context.getString(R.string.app_name_calendar), "dev.torderix.calendar", R.drawable.icon_calendar),
                Triple(context.getString(R.string.app_name_diet), "dev.torderix.diet", R.drawable.icon_diet),
            )
            AppType.Momochy -> listOf(
                Triple(context.getString(R.string.app_name_calendar_momochy), "dev.torderix.calendar.momochy", R.drawable.icon_calendar_momochy),
            )
            AppType.Usamaru -> listOf(
                Triple(context.getString(R.string.app_name_calendar_usamaru), "dev.torderix.calendar.usamaru", R.drawable.icon_calendar_usamaru),
            )
            AppType.Caho -> listOf(
                Triple(context.getString(R.string.app_name_calendar_caho), "dev.torderix.calendar.caho", R.drawable.icon_calendar_caho),
                Triple(context.getString(R.string.app_name_diet_caho), "dev.torderix.diet.caho", R.drawable.icon_diet_caho),
            )
        }
    }

    /**
     * Drops every entry whose package isInstalled reports as present, then keeps at most three; no
     * list here has more than two entries.
     */
    fun otherApps(context: Context): List<Triple<String, String, Int>> {
        return allOtherApps(context).filterNot { context.packageManager.isInstalled(it.second) }.take(3)
    }

    /**
     * Every when over this enum lists all four values and has no else branch, so adding a value
     * will not compile until each when gains a branch.
     */
    enum class AppType {
        Normal,
        Momochy,
        Caho,
        Usamaru,
    }
}
