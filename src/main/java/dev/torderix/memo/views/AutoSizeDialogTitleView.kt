package dev.torderix.memo.views

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.TextView
import kotlin.math.max

class AutoSizeDialogTitleView(context: Context, title: CharSequence) : TextView(context) {
	/**
	 * Craft a title that fits two lines at the maximum size possible.
	 */
	init {
		text = title
		isAccessibilityHeading = true

		// Get the standard TextAppearance
		setTextAppearance(android.R.style.TextAppearance_Material_DialogWindowTitle)

		val metrics: DisplayMetrics = resources.displayMetrics
		// Side padding of 24dp and top padding of 20dp in pixels. At density 2.0 these are 48px
		// and 40px.
		val defaultPadding = (24 * metrics.density).toInt()
		val paddingTop = (20 * metrics.density).toInt()
		setPadding(defaultPadding, paddingTop, defaultPadding, 0)
		// Text sizes step by 1sp between 14sp and 20sp.
		setAutoSizeTextTypeUniformWithConfiguration(
			MIN_TEXT_SIZE_SP,
			MAX_TEXT_SIZE_SP,
			1,
			TypedValue.COMPLEX_UNIT_SP
		)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val totalWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
		if (totalWidth <= 0) {
			// Shouldn't happen... fall back to the default measurement
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			return
		}

		// Calculate the maximum possible size that produces two lines or fewer
		val tallestLayout = layoutHeight(totalWidth, autoSizeMaxTextSize.toFloat(), 2)

		// Calculate the same for the minimum possible size that fits at worse than two lines.
		val shortestLayout = layoutHeight(totalWidth, autoSizeMinTextSize.toFloat())

		// Expand `heightMeasureSpec` if necessary to support a two line title.
		val maxHeight = max(tallestLayout, shortestLayout) + paddingTop + paddingBottom
		// resolveSize keeps the height within an AT_MOST limit and passes an EXACTLY size through.
		// The result is then forced as EXACTLY.
		val resolvedHeightSpec = MeasureSpec.makeMeasureSpec(
			resolveSize(maxHeight, heightMeasureSpec),
			MeasureSpec.EXACTLY
		)
		super.onMeasure(widthMeasureSpec, resolvedHeightSpec)
	}

	/**
	 * Height of the text at fontSizePx, cut off after the given number of lines. The default gives
	 * the full height.
	 */
	private fun layoutHeight(width: Int, fontSizePx: Float, lines: Int = Int.MAX_VALUE): Int {
		// Copy the current `paint` and set the text size
		val paintCopy = TextPaint(paint)
		// A copy keeps measurement from changing the size this view draws with.
		paintCopy.textSize = fontSizePx

		// Lay out the text with this view's current layout settings
		val layout = StaticLayout.Builder
			.obtain(text, 0, text.length, paintCopy, width)
			.setIncludePad(includeFontPadding)
			.setUseLineSpacingFromFallbacks(isFallbackLineSpacing)
			.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
			.setBreakStrategy(breakStrategy)
			.setHyphenationFrequency(hyphenationFrequency)
			.build()

		return if (layout.lineCount > lines) {
			// Stop at the bottom of the last allowed line, so extra lines add no height.
			layout.getLineBottom(lines - 1) + layout.bottomPadding
		} else {
			layout.height
		}
	}

	private companion object {
		// Auto-size bounds of the title, in sp
		const val MIN_TEXT_SIZE_SP = 14
		const val MAX_TEXT_SIZE_SP = 20
	}
}
