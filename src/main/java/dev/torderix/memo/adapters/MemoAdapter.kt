/*
 * Shows a fixed list of MemoFragment.MemoImage bitmaps, one per row, and forwards row taps as
 * positions to a listener registered through setOnItemClickListener.
 */
package dev.torderix.memo.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import dev.torderix.memo.R
import dev.torderix.memo.fragments.MemoFragment

/**
 * The image list is fixed at construction; both the row count and binding read it directly.
 */
class MemoAdapter(private val images: List<MemoFragment.MemoImage>) : RecyclerView.Adapter<MemoAdapter.MemoViewHolder>() {

    private lateinit var listener : OnItemClickListener

    class MemoViewHolder(val view: LinearLayout) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener {
        fun onItemClickListener(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemoViewHolder {
        return MemoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_memo, parent, false) as LinearLayout
        )
    }

    override fun onBindViewHolder(holder: MemoViewHolder, position: Int) {
        holder.view.findViewById<ImageView>(R.id.item_memo_image_view).setImageBitmap(images[position].image)
        // Reports the position the row was bound with; the listener must be set before the first
        // tap.
        holder.view.setOnClickListener { listener.onItemClickListener(position) }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
