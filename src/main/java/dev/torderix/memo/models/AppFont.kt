/*
 * Defines the fonts a user can pick, each with a key string used to save and restore the choice.
 * resolve turns a saved key back into an entry and falls back to DEFAULT for null or unknown keys.
 * For a chosen entry, title gives its display name, styleId its theme style resource and
 * fontFamily its Compose family, while isAvailable filters entries by the device's first locale
 * language.
 */
package dev.torderix.memo.models

import android.content.Context
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import dev.torderix.memo.R
import java.util.Locale

/**
 * アプリ全体で共通に使うフォントの定義。
 * キー: 保存・復元に使う識別子
 */
enum class AppFont(val key: String) {
    DEFAULT(""),
    MAMELON("mamelon_3_5hi_regular"),
    TANUGO("tanugo_round_regular"),
    ROUNDED_MGEN("rounded_mgenplus_2p_medium"),
    MINCHO("mincho"),
    SETO("sp_setofont");

    /**
     * 言語ごとに利用可能かを判定
     */
    fun isAvailable(context: Context): Boolean {
        // Only the first locale decides, so a device listing Korean first and English second
        // follows the Korean rule.
        val lang = context.resources.configuration.locales[0].language
        return when (lang) {
            Locale.KOREAN.language -> {
                // 韓国語圏では DEFAULT 以外すべて無効
                this == DEFAULT
            }

            // Matching uses the language code alone, so every Chinese region variant takes this
            // branch.
            Locale.CHINESE.language, "hi", "bn", "th" -> {
                // 中国語、ヒンディー語、ベンガル語、タイ語は SETO のみ無効
                this != SETO
            }

            else -> {
                // その他の言語ではすべて利用可能
                true
            }
        }
    }

    companion object {
        fun resolve(key: String?): AppFont {
            // Keys are compared exactly and case-sensitively, so a null, empty-cased or misspelled
            // saved key yields DEFAULT instead of failing.
            return entries.firstOrNull { it.key == key } ?: DEFAULT
        }
    }

    // 表示タイトル
    fun title(context: Context): String {
        return when (this) {
            DEFAULT -> context.getString(R.string.default_value)
            MAMELON -> context.getString(R.string.font_mamelon)
            TANUGO -> context.getString(R.string.font_tanugo)
            // Fixed text rather than a string resource, so it reads the same in every language.
            ROUNDED_MGEN -> "Rounded Mgen+"
            MINCHO -> context.getString(R.string.font_mincho)
            SETO -> context.getString(R.string.font_seto)
        }
    }

    // Styleリソース
    fun styleId(): Int {
        return when (this) {
            DEFAULT -> R.style.Theme_MemoAndroid_default_font
            MAMELON -> R.style.Theme_MemoAndroid_mamelon_3_5hi_regular
            TANUGO -> R.style.Theme_MemoAndroid_tanugo_round_regular
            ROUNDED_MGEN -> R.style.Theme_MemoAndroid_rounded_mgenplus_2p_medium
            MINCHO -> R.style.Theme_MemoAndroid_mincho
            SETO -> R.style.Theme_MemoAndroid_sp_setofont
        }
    }

    fun fontFamily(): FontFamily? {
        return when (this) {
            // DEFAULT yields no family, so callers must handle null; MINCHO below uses the
            // platform serif family instead of a bundled font file.
            DEFAULT -> null
            MAMELON -> FontFamily(Font(R.font.mamelon_3_5hi_regular))
            TANUGO -> FontFamily(Font(R.font.tanugo_round_regular))
            ROUNDED_MGEN -> FontFamily(Font(R.font.rounded_mgenplus_2p_medium))
            MINCHO -> FontFamily.Serif
            SETO -> FontFamily(Font(R.font.sp_setofont))
        }
    }
}
