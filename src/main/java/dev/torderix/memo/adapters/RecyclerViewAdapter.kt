/*
 * Feeds a RecyclerView from a flat list of Item objects and maps each Item subclass to one of
 * three row layouts: section header, text setting, or icon setting. getItemViewType picks a type
 * constant from the item's class, onCreateViewHolder inflates the matching binding into a holder,
 * and onBindViewHolder fills that holder from the item at the same position. Callers replace items
 * directly, and nothing here calls a notify method after that.
 */
package dev.torderix.memo.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import dev.torderix.memo.databinding.RowSectionHeaderBinding
import dev.torderix.memo.databinding.RowSettingBinding
import dev.torderix.memo.databinding.RowSettingIconBinding

class RecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<Item> = listOf()
    /**
     * Base marker for rows. Any subclass other than the three below falls into the content type,
     * and it binds with empty text because its casts to Content fail.
     */
    open class Item

    class Header(val title: String) : Item()
    class Content(
        val title: String,
        var subTitle: String = "",
        val action: () -> Unit
    ) : Item()

    class IconContent(val iconId: Int, val title: String, val onClick: () -> Unit) : Item()

    override fun getItemViewType(position: Int): Int {
        /**
         * The type is chosen only by the item's class. For example, a Header at position 0 yields
         * TYPE_HEADER, and onCreateViewHolder then builds a SectionHeaderViewHolder for it.
         */
        return when (items[position]) {
            is Header -> TYPE_HEADER
            is Content -> TYPE_CONTENT
            is IconContent -> TYPE_ICON_CONTENT
            else -> TYPE_CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                SectionHeaderViewHolder(
                    RowSectionHeaderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
            TYPE_ICON_CONTENT -> {
                IconViewHolder(
                    RowSettingIconBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> {
                // Handles TYPE_CONTENT and any unknown view type, so every type value produces
                // some holder.
                ViewHolder(
                    RowSettingBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is SectionHeaderViewHolder) {
            // The safe cast means a mismatched item sets null text rather than throwing.
            holder.settingHeaderTitle.text = (item as? Header)?.title
        }
        if (holder is ViewHolder) {
            holder.idView.text = (item as? Content)?.title
            holder.contentView.text = (item as? Content)?.subTitle
            // The description is hidden when the subtitle is empty. For example, Content("Sync")
            // keeps its default "" and shows only the title. This must be set on every bind
            // because recycled holders keep their previous visibility.
            holder.contentView.isGone = holder.contentView.text.isEmpty()
            // The listener is replaced on each bind so that a recycled row runs the action of its
            // current item, not the one it showed before.
            holder.itemView.setOnClickListener {
                (item as? Content)?.action?.invoke()
            }
        }
        if (holder is IconViewHolder) {
            holder.idView.text = (item as? IconContent)?.title
            // When the cast fails, the resource id falls back to 0.
            holder.imageView.setImageResource((item as? IconContent)?.iconId ?: 0)
            holder.itemView.setOnClickListener {
                (item as? IconContent)?.onClick?.invoke()
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(binding: RowSettingBinding) : RecyclerView.ViewHolder(binding.root) {
        val idView = binding.settingCellText
        val contentView = binding.settingCellDescription
    }

    inner class IconViewHolder(binding: RowSettingIconBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val idView = binding.settingIconText
        val imageView = binding.settingIconImage
    }

    inner class SectionHeaderViewHolder(binding: RowSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val settingHeaderTitle = binding.sectionHeaderTitle
    }

    companion object {
        /**
         * These values link getItemViewType to onCreateViewHolder, so both must use the same
         * constants.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTENT = 1
        private const val TYPE_ICON_CONTENT = 2
    }
}
