/*
 * Lists the memo list sort orders, each with an integer rawValue and a localized label; from maps
 * an integer back to its mode.
 */
package dev.torderix.memo.models

import android.content.Context
import dev.torderix.memo.R

enum class MemoListSortMode(
    val rawValue: Int
) {
    Free(0),
    CreatedDateAsc(1),
    CreatedDateDesc(2),
    UpdatedDateAsc(3),
    UpdatedDateDesc(4),
    AlphabetAsc(5);

    /**
     * Date modes join two strings as base(direction). For example, UpdatedDateAsc gives the
     * updated-date text followed by the ascending text in parentheses, while the other two modes
     * use one string.
     */
    fun text(context: Context): String {
        return when(this) {
            Free -> context.getString(R.string.memo_list_sort_type_free)
            CreatedDateAsc -> "${context.getString(R.string.memo_list_sort_type_created_date)}(${context.getString(R.string.memo_list_sort_type_asc)})"
            CreatedDateDesc -> "${context.getString(R.string.memo_list_sort_type_created_date)}(${context.getString(R.string.memo_list_sort_type_desc)})"
            UpdatedDateAsc -> "${context.getString(R.string.memo_list_sort_type_updated_date)}(${context.getString(R.string.memo_list_sort_type_asc)})"
            UpdatedDateDesc -> "${context.getString(R.string.memo_list_sort_type_updated_date)}(${context.getString(R.string.memo_list_sort_type_desc)})"
            AlphabetAsc -> context.getString(R.string.memo_list_sort_type_alphabet)
        }
    }

    companion object {
        fun from(rawValue: Int): MemoListSortMode {
            // An unknown integer such as 6 or -1 falls back to Free instead of throwing.
            return entries.find { it.rawValue == rawValue } ?: Free
        }
    }
}
