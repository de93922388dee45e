/*
 * Shows the stored folders in a reorderable list and lets the user create, rename and delete them
 * through chains of AlertDialogs. Each change is written to the Realm in a blocking write, after
 * which the adapter's folder list is reloaded from Folder.list() and the RecyclerView is notified
 * of only the affected row. showDialog provides the shared text-entry dialog and passes the
 * entered text to a callback, so creating and renaming differ only in what that callback writes.
 * Dragging a row rewrites the stored position of the dragged folder and of every folder from the
 * target slot onward. The binding exists only between onCreateView and onDestroyView.
 */
package dev.torderix.memo.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dev.torderix.memo.R
import dev.torderix.memo.adapters.FolderListAdapter
import dev.torderix.memo.databinding.FragmentFolderListBinding
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import dev.torderix.memo.models.setAutoSizeTitle
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.setToolbar
import dev.torderix.memo.models.showKeyboardWithDelay

import io.github.zentelin.krdb.ext.query

import java.time.ZonedDateTime

class FolderListFragment : Fragment() {
    private var _binding: FragmentFolderListBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, since _binding is null then.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentFolderListBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(binding.folderListToolbar, true)

        val folderListRecycleView = binding.folderListRecycleView
        binding.folderListRecycleView.setHasFixedSize(true)
        binding.folderListRecycleView.layoutManager = LinearLayoutManager(binding.folderListRecycleView.context)
        val folderListAdapter = FolderListAdapter()
        // The adapter holds a snapshot, and row positions index into it, so every write below
        // replaces it with a fresh Folder.list() before notifying the RecyclerView.
        folderListAdapter.folders = Folder.list()
        folderListAdapter.setOnItemClickListener(object : FolderListAdapter.OnItemClickListener {
            override fun onItemClickListener(view: View, position: Int, clickedText: String) {
                // position is captured at click time, and the edit and delete callbacks reuse it
                // later to say which row changed.
                val folder = folderListAdapter.folders[position]

                val dialog = AlertDialog.Builder(activity as Context)
                    .setTitle(folder.title)
                    .setPositiveButton(folderListRecycleView.context.getString(R.string.edit)) { dialog, which ->
                        showDialog(folder.title, false) {
                            RealmStore.realm.writeBlocking {
                                // The folder is looked up again by id inside the write block and
                                // changed there; if no folder matches, find() gives null and no
                                // title is written.
                                val folderToWrite = this.query<Folder>("id == $0", folder.id).first().find()
                                folderToWrite?.title = it
                            }
                            folderListAdapter.folders = Folder.list()
                            binding.folderListRecycleView.adapter?.notifyItemChanged(position)
                        }
                    }
                    .setNeutralButton(folderListRecycleView.context.getString(R.string.delete)) { dialog, which ->
                        val deleteDialog = AlertDialog.Builder(activity as Context)
                            .setAutoSizeTitle(folderListRecycleView.context.getString(R.string.delete_folder_title))
                            .setMessage(folderListRecycleView.context.getString(R.string.delete_folder_message))
                            .setPositiveButton(folderListRecycleView.context.getString(R.string.yes)) { dialog, which ->
                                val confirmDeleteDialog = AlertDialog.Builder(activity as Context)
                                    .setAutoSizeTitle(folderListRecycleView.context.getString(R.string.delete_folder_confirm_title))
                                    .setMessage(folderListRecycleView.context.getString(R.string.delete_folder_confirm_message))
                                    .setPositiveButton(folderListRecycleView.context.getString(R.string.yes)) { dialog, which ->
                                        RealmStore.realm.writeBlocking {
                                            // Reached only after two nested yes confirmations;
                                            // deleteWithMemo gets the open write transaction and a
                                            // context.
                                            Folder.deleteWithMemo(folder.id, this, requireContext())
                                        }
                                        folderListAdapter.folders = Folder.list()
                                        // The adapter list already has one entry fewer, so
                                        // removing the row at position keeps the RecyclerView's
                                        // count in step with it.
                                        binding.folderListRecycleView.adapter?.notifyItemRemoved(position)
                                    }
                                    .setNegativeButton(folderListRecycleView.context.getString(R.string.no), null)
                                    .create()
                                confirmDeleteDialog.setButtonColor()
                                confirmDeleteDialog.show()
                            }
                            .setNegativeButton(folderListRecycleView.context.getString(R.string.no), null)
                            .create()
                        deleteDialog.setButtonColor()
                        deleteDialog.show()
                    }
                    .setNegativeButton(folderListRecycleView.context.getString(android.R.string.cancel), null)
                    .create()
                dialog.setButtonColor()
                dialog.show()
            }
        })
        binding.folderListRecycleView.adapter = folderListAdapter

        binding.folderListAdd.setOnClickListener {
            // With 7 folders, no premium and the limit on, the premium dialog is shown and nothing
            // is created; with 6, creation goes ahead and leaves 7.
            if (Folder.list().size >= 7 &&
                !Preferences.current.boughtPremium &&
                Preferences.isFolderCountLimitEnabled)
            {
                val dialog = AlertDialog.Builder(activity as Context)
                    .setAutoSizeTitle(this.getString(R.string.premium_folder_count_title))
                    .setMessage(this.getString(R.string.premium_folder_count_message))
                    .setNegativeButton(android.R.string.ok, null)
                    .create()
                dialog.setButtonColor()
                dialog.show()
                return@setOnClickListener
            }

            showDialog("", true) {
                RealmStore.realm.writeBlocking {
                    this.copyToRealm(
                        Folder().also { folderData ->
                            folderData.title = it
                            // New position is the highest stored position plus one, or 1 when the
                            // table is empty and max gives null; stored positions 1, 2 and 5 give
                            // 6.
                            folderData.position = (RealmStore.realm.query<Folder>().max("position", Int::class).find() ?: 0) + 1
                        }
                    )
                }
                val folders = Folder.list()
                (binding.folderListRecycleView.adapter as? FolderListAdapter)?.folders = folders
                // The insert is announced at the last index of the reloaded list.
                binding.folderListRecycleView.adapter?.notifyItemInserted(folders.size - 1)

                // While the limit is off for a non-premium user, every new folder records the
                // current time through folderLimitReferenceAt.
                if (!Preferences.isFolderCountLimitEnabled &&
                    !Preferences.current.boughtPremium)
                {
                    Preferences.folderLimitReferenceAt = ZonedDateTime.now()
                }
            }
        }
        // The add button is tinted with the theme color from Preferences.
        binding.folderListAdd.backgroundTintList = ColorStateList.valueOf(Preferences.themeColor)

        // Rows can be dragged up or down only; swipe directions are 0, so onSwiped is never given
        // work.
        val itemTouchHelper = ItemTouchHelper(
            object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN, // Movement direction
                0 // Swipe direction
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Reloaded so that the adapter positions of the dragged row and the target row
                    // map to folders in the same order the adapter shows.
                    val folders = Folder.list()

                    val fromPosition = viewHolder.adapterPosition
                    val toPosition = target.adapterPosition

                    val fromFolder = folders[fromPosition]
                    val toFolder = folders[toPosition]
                    // Moving up uses the target's position, moving down the slot after it.
                    // Positions 1, 2, 3, 4 for A, B, C, D: dragging D onto B gives start 2,
                    // shifting B, C, D to 3, 4, 5, then D becomes 2. Dragging A onto B gives start
                    // 3, shifting C, D to 4, 5, then A becomes 3. Gaps may remain, but the order
                    // is right.
                    val startPosition = if (fromPosition > toPosition) {
                        toFolder.position
                    } else {
                        toFolder.position + 1
                    }

                    // Shift every folder at or after the new slot by one, then place the moved folder there
                    RealmStore.realm.writeBlocking {
                        // If the dragged folder no longer exists, the write block ends without
                        // shifting anything.
                        val movedFolder = this.query<Folder>("id == $0", fromFolder.id).first().find() ?: return@writeBlocking
                        // The moved folder itself may fall in this range, but its shifted value is
                        // overwritten right after.
                        val shiftedFolders = this.query<Folder>("position >= $0", startPosition).find()
                        shiftedFolders.forEach {
                            it.position += 1
                        }
                        movedFolder.position = startPosition
                    }

                    (binding.folderListRecycleView.adapter as? FolderListAdapter)?.folders = Folder.list()
                    // ItemTouchHelper calls onMove each time the dragged row crosses another row,
                    // so each call writes a single one-step move, and true tells it the move was
                    // applied.
                    binding.folderListRecycleView.adapter?.notifyItemMoved(fromPosition, toPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }
            }
        )
        itemTouchHelper.attachToRecyclerView(binding.folderListRecycleView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    /**
     * The field starts with title, and isNew only picks the dialog heading. completion runs only
     * when Save is pressed, with the raw text, which may be empty since nothing here trims or
     * checks it. Cancel closes the dialog without calling it.
     */
    fun showDialog(
        title: String,
        isNew: Boolean,
        completion: (String) -> Unit
    ) {
        val editText = EditText(activity as Context)
        editText.hint = getString(R.string.folder_form_hint)
        editText.setText(title)
        // The keyboard request is tied to viewLifecycleOwner, the fragment's view lifecycle.
        editText.showKeyboardWithDelay(requireContext(), viewLifecycleOwner)
        val dialog = AlertDialog.Builder(activity as Context)
            .setTitle(
                if (isNew) {
                    getString(R.string.folder_form_title_create)
                } else {
                    getString(R.string.folder_form_title_edit)
                }
            )
            .setView(editText)
            .setPositiveButton(getString(R.string.save)) { dialog, which ->
                val text = editText.text.toString()
                completion(text)
            }
            .setNegativeButton(getString(android.R.string.cancel), null)
            .create()
        dialog.setButtonColor()
        dialog.show()
    }
}
