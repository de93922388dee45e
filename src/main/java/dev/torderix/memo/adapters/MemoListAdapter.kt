/*
 * Renders a mixed list of memos and folder section headers, picking one of two row layouts per
 * item by its type. Memo rows show the body and report taps by position. Folder headers show the
 * title and an arrow whose angle reflects whether the folder's id is in
 * Preferences.collapsedFolderIds, and they report taps through a separate callback. textSize
 * applies to both kinds of row.
 */
package dev.torderix.memo.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dev.torderix.memo.R
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences

import io.github.zentelin.krdb.types.RealmObject

/**
 * textSize can be changed, but the new size only reaches rows as they are rebound.
 */
class MemoListAdapter(private val objects: List<RealmObject>, var textSize: Float)
    : RecyclerView.Adapter<MemoListAdapter.MemoListViewHolder>() {
    private lateinit var listener : OnItemClickListener

    class MemoListViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener {
        fun onItemClickListener(position: Int)
        fun onFolderClickListener(position: Int)
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a Memo is treated as a section header, so another RealmObject type
        // would get a header layout that binding leaves empty.
        return if (objects[position] is Memo) VIEW_TYPE_ITEM else VIEW_TYPE_SECTION_HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemoListViewHolder {
        val layoutId = if (viewType == VIEW_TYPE_ITEM) R.layout.item_memo_list else R.layout.item_memo_list_section_header
        return MemoListViewHolder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false) as ViewGroup
        )
    }

    override fun onBindViewHolder(holder: MemoListViewHolder, position: Int) {
        val item = (objects[position] as? Memo)
        item?.let { memo ->
            val memoListItemTextView = holder.view.findViewById<TextView>(R.id.memoListItemTextView)
            memoListItemTextView.text = memo.body
            memoListItemTextView.textSize = textSize
            holder.view.setOnClickListener {
                listener.onItemClickListener(holder.adapterPosition)
            }
        }

        val folder = (objects[position] as? Folder)
        folder?.let { f ->
            val memoListSectionHeaderItemTextView = holder.view.findViewById<TextView>(R.id.memoListSectionHeaderItemTextView)
            val memoListSectionHeaderArrow = holder.view.findViewById<ImageView>(R.id.memoListSectionHeaderArrow)
            memoListSectionHeaderItemTextView.text = f.title
            memoListSectionHeaderItemTextView.textSize = textSize
            // An arrow at 0 degrees marks a collapsed folder and one at 90 degrees an expanded
            // folder.
            if (Preferences.collapsedFolderIds.contains(f.id)) {
                memoListSectionHeaderArrow.rotation = 0f
            } else {
                memoListSectionHeaderArrow.rotation = 90f
            }
            holder.view.setOnClickListener {
                // The listener runs first and the animation target is read afterwards, so the
                // listener is expected to toggle the folder in collapsedFolderIds. For example, an
                // expanded header at 90 degrees whose id the listener adds turns to 0 degrees over
                // 150 ms.
                listener.onFolderClickListener(holder.bindingAdapterPosition)
                memoListSectionHeaderArrow.animate()
                    .rotation(if (Preferences.collapsedFolderIds.contains(f.id)) 0f else 90f)
                    .setDuration(150)
                    .start()
            }
        }
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}

/**
 * View type ids returned by getItemViewType: 0 for memo rows and 1 for folder section headers.
 */
private const val VIEW_TYPE_ITEM = 0
private const val VIEW_TYPE_SECTION_HEADER = 1
