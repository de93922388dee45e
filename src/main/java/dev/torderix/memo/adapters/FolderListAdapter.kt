/*
 * Shows folder titles as a clickable list and reports each tap to a listener set through
 * setOnItemClickListener, passing the tapped view, its current position and the folder title.
 */
package dev.torderix.memo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dev.torderix.memo.R
import dev.torderix.memo.models.Folder

class FolderListAdapter : RecyclerView.Adapter<FolderListAdapter.FolderListViewHolder>() {
    /**
     * Must be set before any row is tapped, because the click handler reads it without a check.
     */
    private lateinit var listener : OnItemClickListener
    /**
     * Callers replace this list whole; the adapter itself never notifies RecyclerView of the
     * change.
     */
    var folders : List<Folder> = listOf()

    class FolderListViewHolder(val view: LinearLayout) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener {
        fun onItemClickListener(view: View, position: Int, clickedText: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderListViewHolder {
        return FolderListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_folder_list, parent, false) as LinearLayout
        )
    }

    override fun onBindViewHolder(holder: FolderListViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.folderListItemTextView)?.let {
            it.text = folders[position].title
        }
        holder.view.setOnClickListener {
            // Reads the position at click time from the holder, so it follows the row after
            // inserts or moves rather than keeping the value it had when bound.
            listener.onItemClickListener(it, holder.adapterPosition, folders[holder.adapterPosition].title)
        }
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
