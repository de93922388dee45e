/*
 * Builds a vertical layout that holds one radio group, with a radio button for every value-title
 * pair across all given groups. The button whose value equals the default is checked. Each
 * button's id is its position in that flat sequence. The checked-change listener flattens the
 * groups in the same order and uses the new id as an index to report the chosen value. Button
 * tints are set once during construction and can be set again by calling
 * updateRadioButtonTintColor.
 */
package dev.torderix.memo.views

import android.content.Context
import android.content.res.ColorStateList
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children

import dev.torderix.memo.R
import dev.torderix.memo.models.Preferences

class AlertDialogSingleSelectionView<T> (
    context: Context,
    objects: List<Object<T>>,
    defaultValue: T,
    onCheckedChangeListener: (T) -> Unit,
) : LinearLayout(context) {
    private val radioGroup: RadioGroup

    init {
        setPadding(30, 30, 30, 30)
        orientation = VERTICAL

        radioGroup = RadioGroup(context)

        addView(radioGroup)

        for (group in objects) {
            for ((value, title) in group.valueAndTitles) {
                val button = RadioButton(context)
                // The id is the button's position across all groups, so the third button overall
                // gets id 2, which is the index the listener later looks up.
                button.id = radioGroup.childCount
                button.text = title
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 10, 0, 10)
                button.layoutParams = params
                button.textSize = 16f
                button.setTextColor(context.getColor(R.color.text_color))
                radioGroup.addView(button)
                // If several values equal the default, the last matching button stays checked,
                // since a radio group keeps a single checked id.
                if (value == defaultValue) {
                    radioGroup.check(button.id)
                }
            }
        }

        updateRadioButtonTintColor()
        radioGroup.setOnCheckedChangeListener { _, newCheckedId ->
            onCheckedChangeListener(objects.map { it.valueAndTitles }.flatten()[newCheckedId].first)
        }
    }

    fun updateRadioButtonTintColor() {
        for (radioButton in radioGroup.children) {
            (radioButton as? RadioButton)?.apply {
                buttonTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(Preferences.themeColor, context.getColor(R.color.text_color))
                )
            }
        }
    }

    class Object<T> (
        val title: String,
        val valueAndTitles: List<Pair<T, String>>,
    )
}
