/*
 * Shows memos as a scrolling list that can be narrowed to one folder and filtered by search text,
 * with collapsible folder header rows when no folder is chosen. updateMemos rebuilds the shared
 * objects list from a database query, and each caller then notifies the adapter in a way that fits
 * how the rows changed. The chosen folder, collapsed folders, sort mode, text size and theme
 * colour are read from Preferences. In Free sort mode, dragging a row rewrites memo positions
 * inside a write transaction. Each resume deletes empty memos before reloading, so they never show
 * as rows.
 */
package dev.torderix.memo.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.torderix.memo.R
import dev.torderix.memo.adapters.MemoListAdapter
import dev.torderix.memo.databinding.FragmentMemoListBinding
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.MemoListSortMode
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import dev.torderix.memo.models.setToolbar
import dev.torderix.memo.models.updateBackgroundImage
import io.github.zentelin.krdb.ext.query
import io.github.zentelin.krdb.query.Sort
import io.github.zentelin.krdb.types.RealmObject

class MemoListFragment : Fragment() {
    private var _binding: FragmentMemoListBinding? = null
    /**
     * Throws unless called between onCreateView and onDestroyView, where _binding is set and later
     * cleared.
     */
    private val binding get() = _binding!!

    /**
     * A flat mix of Memo rows and Folder header rows. The adapter is built with this list and it
     * is refilled in place, never replaced.
     */
    var objects = mutableListOf<RealmObject>()

    /**
     * Marks the folder entries added to the options submenu, so onOptionsItemSelected can tell
     * them from fixed menu items.
     */
    private val groupId = 100

    /**
     * Null means every memo is shown. The value is stored in Preferences, so it survives leaving
     * this screen.
     */
    private var folderId: String?
        get() = Preferences.selectedFolderId
        set(value) {
            Preferences.selectedFolderId = value
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Preferences.selectedMemoId = null

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        val adapter = MemoListAdapter(objects, Preferences.memoTextSize.toFloat())
        binding.memoListRecycleView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
        }

        setToolbar(binding.memoListToolbar, false)

        adapter.setOnItemClickListener(object : MemoListAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int) {
                // as? gives null for a row that is not a Memo, and that null is passed as the memo
                // id.
                val memo = objects[position] as? Memo

                parentFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.memo_list_base_container, MemoFragment.newInstance(memo?.id, null))
                    .commit()
            }

            override fun onFolderClickListener(position: Int) {
                val folder = objects[position] as Folder

                var collapsedFolderIds = Preferences.collapsedFolderIds

                if (collapsedFolderIds.contains(folder.id)) {
                    collapsedFolderIds -= folder.id
                } else {
                    collapsedFolderIds += folder.id
                }

                Preferences.collapsedFolderIds = collapsedFolderIds

                // Compares the list size before and after the rebuild. For example, collapsing a
                // folder at position 2 that holds 3 memos turns 10 rows into 7, so diff is -3 and
                // rows 3 to 5 are removed. This assumes that folder's memos sit right after its
                // header and that nothing else changed.
                val count = objects.count()
                updateMemos()
                val diff = objects.count() - count

                if (diff > 0) {
                    adapter.notifyItemRangeInserted(position + 1, diff)
                } else if (diff < 0) {
                    adapter.notifyItemRangeRemoved(position + 1, -diff)
                }
            }
        })

        when (Preferences.memoListSortMode) {
            MemoListSortMode.Free -> {
                // Drag is allowed up and down only. The 0 turns swiping off, so onSwiped is left
                // empty.
                val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {
                        val fromPosition = viewHolder.adapterPosition
                        val toPosition = target.adapterPosition
                        // A folder header can be neither dragged nor used as a drop target.
                        val from = objects[fromPosition] as? Memo ?: return false
                        val to = objects[toPosition] as? Memo ?: return false

                        if (from.folderId != to.folderId) {
                            return false
                        }

                        // When dragging up, the memo takes the target's position and the target
                        // shifts down. When dragging down, it goes just after the target: a target
                        // at position 7 gives 8.
                        val newPosition = if (fromPosition > toPosition) to.position else to.position + 1

                        RealmStore.realm.writeBlocking {
                            // Look the moved memo up again inside the write transaction
                            val persistedFrom = query<Memo>("id == $0", from.id).first().find()
                            persistedFrom ?: return@writeBlocking

                            // Every memo at or after newPosition is shifted, in any folder, to
                            // open a slot. The moved memo may be shifted here too, but the next
                            // line overwrites it.
                            query<Memo>("position >= $0", newPosition).find().forEach {
                                it.position++
                            }
                            persistedFrom.position = newPosition
                        }

                        // objects must match the new order before the adapter is told of the move.
                        updateMemos()

                        adapter.notifyItemMoved(fromPosition, toPosition)

                        return true
                    }

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    }
                }

                val touchHelper = ItemTouchHelper(callback)
                touchHelper.attachToRecyclerView(binding.memoListRecycleView)
            }
            else -> {
            }
        }

        binding.memoListAdd.setOnClickListener {
            parentFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.memo_list_base_container, MemoFragment.newInstance(null, folderId)).commit()
        }

        // Forgets a stored folder whose folder no longer exists, so the list falls back to all
        // memos.
        folderId?.let {
            if (RealmStore.realm.query<Folder>("id == $0", it).first().find() == null) {
                folderId = null
            }
        }

        binding.memoListSearchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                binding.memoListSearchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // The filter runs again on every keystroke. The row count can change in any way,
                // so the whole list is redrawn.
                updateMemos()
                adapter.notifyDataSetChanged()
                return true
            }
        })

        // Removes the search field's default underline background, if that view is found.
        binding.memoListSearchView.findViewById<View>(androidx.appcompat.R.id.search_plate)?.background = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
        // Must run before updateMemos, or deleted memos would stay in objects.
        removeEmptyMemos()
        updateMemos()

        // Reapplied on every resume, so colour and text size changes made on other screens take
        // effect.
        binding.memoListAdd.backgroundTintList = ColorStateList.valueOf(Preferences.themeColor)
        (binding.memoListRecycleView.adapter as? MemoListAdapter)?.let {
            it.textSize = Preferences.memoTextSize.toFloat()
            it.notifyDataSetChanged()
        }

        updateBackgroundImage(binding.memoListBackgroundImageView, binding.memoListBackgroundImageViewBase)

        // Clear the search view's focus shortly after resuming
        Handler(Looper.getMainLooper()).postDelayed({
            // _binding? avoids a crash if the view is destroyed within the 50 ms delay.
            _binding?.memoListSearchView?.clearFocus()
        }, 50)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuMemoListEdit -> {
                parentFragmentManager.beginTransaction().addToBackStack(null)
                    .replace(R.id.memo_list_base_container, FolderListFragment()).commit()
            }
            R.id.menuMemoListAll -> {
                folderId = null
                updateTitle()
                updateMemos()
                binding.memoListRecycleView.adapter?.notifyDataSetChanged()
            }
            else -> {
                if (item.groupId == groupId) {
                    // itemId is the folder's index from onCreateOptionsMenu. It is only correct
                    // while Folder.list() keeps the same order.
                    folderId = Folder.list()[item.itemId].id
                    updateTitle()
                    updateMemos()
                    binding.memoListRecycleView.adapter?.notifyDataSetChanged()
                }
            }
        }

        // Every item is reported as handled, including ones this method ignores.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_memo_list, menu)

        for (indexedValue in Folder.list().withIndex()) {
            // Each folder gets its list index as both item id and sort order. If the submenu is
            // not found, no folders are added.
            menu.findItem(R.id.menuMemoList)?.subMenu?.add(groupId, indexedValue.index, indexedValue.index, indexedValue.value.title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMemoListBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun updateTitle() {
        binding.memoListToolbar.title = folderId?.let {
            // Uses the default title both when no folder is chosen and when the chosen folder is
            // not found.
            RealmStore.realm.query<Folder>("id == $0", it).first().find()?.title ?: getString(R.string.memo_list_title)
        } ?: getString(R.string.memo_list_title)
    }

    private fun removeEmptyMemos() {
        RealmStore.realm.writeBlocking {
            // Only memos with an empty body and no media are deleted, along with their children,
            // inside this transaction.
            query<Memo>("body == $0", "").find().forEach {
                if (it.medias().isEmpty()) {
                    it.deleteWithChildren(this)
                }
            }
        }
    }

    private fun updateMemos() {
        // TRUEPREDICATE matches every memo. Sorting comes first, then the folder and text filters
        // narrow the results.
        var query = RealmStore.realm.query<Memo>("TRUEPREDICATE")

        query = when (Preferences.memoListSortMode) {
            MemoListSortMode.Free -> query.sort("position")
            MemoListSortMode.CreatedDateAsc -> query.sort("createdDateTimestamp")
            MemoListSortMode.CreatedDateDesc -> query.sort("createdDateTimestamp", Sort.DESCENDING)
            MemoListSortMode.UpdatedDateAsc -> query.sort("updatedDateTimestamp")
            MemoListSortMode.UpdatedDateDesc -> query.sort("updatedDateTimestamp", Sort.DESCENDING)
            MemoListSortMode.AlphabetAsc -> query.sort("body")
        }

        folderId?.let {
            query = query.query("folderId == $0", it)
        }

        val filterText = binding.memoListSearchView.query?.toString() ?: ""
        if (filterText.isNotEmpty()) {
            // The match is case-insensitive and looks for the search text anywhere in the body.
            query = query.query("body CONTAINS[c] $0", filterText)
        }

        objects.clear()

        // Memos whose folderId matches no existing folder, null included, come first. Then each
        // folder that has matching memos adds its header, followed by its memos unless it is
        // collapsed. Folders with no matches are left out, and each group keeps the query's sort
        // order.
        if (folderId == null) {
            val folders = Folder.list()
            val results = query.find()

            objects.addAll(results.filter { !folders.map { it.id }.contains(it.folderId) })

            folders.forEach { folder ->
                val filteredResults = results.filter { it.folderId == folder.id }

                if (filteredResults.isNotEmpty()) {
                    objects.add(folder)

                    if (!Preferences.collapsedFolderIds.contains(folder.id)) {
                        objects.addAll(filteredResults)
                    }
                }
            }
        } else {
            // With a folder chosen, only that folder's memos are listed, with no header row.
            objects.addAll(query.find())
        }
    }
}
