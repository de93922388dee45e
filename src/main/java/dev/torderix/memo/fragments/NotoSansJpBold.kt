package dev.torderix.memo.fragments

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import dev.torderix.memo.R

/**
 * Noto Sans JP in bold, the font of the gallery dialog's buttons.
 */
val NotoSansJpBold = FontFamily(Font(R.font.noto_sans_jp_bold, FontWeight.Bold))
