/*
 * Edits one memo. It loads an existing memo and its decoded images from the Realm store by the id
 * in the arguments, or starts a new memo in the folder whose id is passed. The text, a horizontal
 * strip of images and the chosen folder stay in fragment state until save writes them back. save
 * runs on pause and, through the fragment observing the process lifecycle, when the whole app
 * stops. save updates the stored memo or creates one, records a history entry, then reloads the
 * memo and puts its id into the arguments so later saves update it instead of inserting again.
 */
package dev.torderix.memo.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.ortiz.touchview.TouchImageView

import dev.torderix.memo.MainActivity
import dev.torderix.memo.R
import dev.torderix.memo.adapters.MemoAdapter
import dev.torderix.memo.databinding.FragmentMemoBinding
import dev.torderix.memo.extensions.toLocalizedString
import dev.torderix.memo.models.Folder
import dev.torderix.memo.models.KeyboardVisibility
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import dev.torderix.memo.models.Sortable
import dev.torderix.memo.models.recordActionLog
import dev.torderix.memo.models.setAutoSizeTitle
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.setCaretColor
import dev.torderix.memo.models.setToolbar
import dev.torderix.memo.models.showKeyboard
import dev.torderix.memo.models.updateBackgroundImage
import dev.torderix.memo.views.AlertDialogSingleSelectionView

import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Observes its own lifecycle and, from onViewCreated to onDestroyView, the process lifecycle too,
 * so the app going to the background also triggers save.
 */
class MemoFragment : Fragment(), LifecycleObserver {
    private var _binding: FragmentMemoBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Null means no folder; the folder dialog writes it and save copies it onto the memo.
     */
    private var folderId: String? = null
    /**
     * Stays null for a new memo until its first save, which replaces it with the freshly queried
     * stored memo.
     */
    var memo: Memo? = null
    private var keyboardVisibility: KeyboardVisibility? = null
    /**
     * Kept across the camera launch so cameraLauncher knows which inserted MediaStore entry to
     * read or delete.
     */
    private var imageUri: Uri? = null

    /**
     * The adapter is built over this same list instance, so every add or remove here has to be
     * followed by an adapter notification.
     */
    var images = mutableListOf<MemoImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val memoId = it.getString(ARG_MEMO_ID)
            if (memoId != null) {
                // Takes the first match for the id; memo stays null if no stored memo has it.
                memo = RealmStore.realm.query(Memo::class, "id == $0", memoId).first().find()
                folderId = memo?.folderId
                memo?.let {
                    // Medias for which no bitmap comes back are dropped by mapNotNull, so images
                    // can be shorter than medias().
                    images = (it.medias().mapNotNull { media ->
                        val bitmap = it.image(media.id)

                        bitmap?.let { image ->
                            MemoImage(media.id, image)
                        }
                    }).toMutableList()
                }
            } else {
                // Only read when no memo id was given; an existing memo takes its folder from the
                // stored memo.
                folderId = it.getString(ARG_FOLDER_ID)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Preferences.selectedMemoId = memo?.id

        setToolbar(binding.memoToolbar, true)

        setHasOptionsMenu(true)

        binding.memoEditText.run {
            setText(memo?.body)
            setCaretColor(Preferences.themeColor)
        }

        // A new memo opens the keyboard at once; for an existing memo the root view takes focus so
        // the edit text does not grab it and open the keyboard.
        if (memo == null) {
            binding.memoEditText.showKeyboard(requireContext())
        } else {
            binding.root.run {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }

        val adapter = MemoAdapter(images)
        binding.memoRecycleView.run {
            layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            setAdapter(adapter)
        }

        adapter.setOnItemClickListener(object : MemoAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int) {
                val iv = TouchImageView(requireContext()).apply {
                    // position is the index of the clicked item at click time, read again from
                    // images.
                    setImageBitmap(images[position].image)
                }

                val dlg = AlertDialog.Builder(requireActivity())
                        .setView(iv)
                        .setPositiveButton(getString(R.string.deleting)) { _, _ ->
                            AlertDialog.Builder(requireActivity())
                                    .setTitle(getString(R.string.delete_image_title))
                                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                                        images.removeAt(position)
                                        // Every later item shifts down by one, so the whole list
                                        // is refreshed rather than a single row.
                                        adapter.notifyDataSetChanged()
                                    }
                                    .setNegativeButton(getString(R.string.no), null)
                                    .create()
                                    .setButtonColor()
                                    .show()
                        }
                        .setNegativeButton(getString(R.string.close), null)
                        .create().setButtonColor()

                dlg.show()
            }
        })

        binding.memoKeyboardUndoButton.setOnClickListener {
            // Undo and redo are delegated to the text view's own context menu handling.
            binding.memoEditText.onTextContextMenuItem(android.R.id.undo)
        }

        binding.memoKeyboardRedoButton.setOnClickListener {
            binding.memoEditText.onTextContextMenuItem(android.R.id.redo)
        }

        // The undo and redo toolbar is shown only while the keyboard is visible; the listener is
        // removed again in onDestroyView.
        keyboardVisibility = KeyboardVisibility(requireActivity()).apply {
            initKeyboardVisibilityListener(object : KeyboardVisibility.OnKeyboardVisibilityListener {
                override fun onVisibilityChanged(visible: Boolean) {
                    binding.memoKeyboardToolbar.visibility = if (visible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            })
        }

        // Paired with removeObserver in onDestroyView, so the process ON_STOP save only runs while
        // the binding exists.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()

        // Applied on every resume so text size and background changes made elsewhere show when
        // returning here.
        binding.memoEditText.setTextSize(Preferences.memoTextSize.toFloat())

        binding.memoBackgroundImageView.run {
            updateBackgroundImage(this, binding.memoBackgroundImageViewBase)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_memo, menu)

        // A memo not yet saved has no histories and nothing to delete, so those two entries are
        // dropped.
        if (memo == null) {
            menu.removeItem(R.id.menu_memo_histories)
            menu.removeItem(R.id.menu_memo_delete)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_memo_image) {
            AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.add_image_title))
                    .setPositiveButton(getString(R.string.add_image_from_picture)) { _, _ ->
                        context?.recordActionLog("addImage", "image launch")

                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                            // Overwrites the OPEN_DOCUMENT action set just above, so the picker is
                            // started with GET_CONTENT.
                            action = Intent.ACTION_GET_CONTENT
                            type = "image/*"
                        }

                        imageLauncher.launch(intent)
                    }
                    .setNegativeButton(getString(R.string.add_image_from_camera)) { _, _ ->
                        context?.recordActionLog("addImage", "camera launch")

                        // Timestamp down to the second, so two captures within the same second get
                        // the same title.
                        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                        val filename = "MemoImage$now.jpg"

                        val contentValues = ContentValues().apply {
                            put(MediaStore.Images.Media.TITLE, filename)
                            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        }
                        // Inserts an empty MediaStore entry first; the camera writes the photo
                        // into it through EXTRA_OUTPUT.
                        imageUri = requireContext().contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
                        )

                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                            putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        }
                        cameraLauncher.launch(intent)
                    }
                    .setNeutralButton(getString(android.R.string.cancel), null)
                    .create().setButtonColor()
                    .show()
        } else if (item.itemId == R.id.menu_memo_folder) {
            // The first pair maps a null id to the none label, so choosing it clears folderId.
            val items = listOf(null to getString(R.string.none)).plus(
                    Folder.list().map {
                        it.id to it.title
                    }
            )

            val sections = listOf(
                    AlertDialogSingleSelectionView.Object("", items)
            )

            // The selection callback only sets folderId and OK does nothing; the change is stored
            // on the next save.
            AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.select_folder_title))
                    .setView(
                            AlertDialogSingleSelectionView(
                                    requireContext(),
                                    sections,
                                    folderId
                            ) { newFolderId ->
                                folderId = newFolderId
                            }
                    )
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create().setButtonColor()
                    .show()
        } else if (item.itemId == R.id.menu_memo_histories) {
            val histories = memo?.histories() ?: emptyList()

            // lateinit so the back button of the nested history dialog can reopen this same list
            // dialog.
            lateinit var dlg: AlertDialog

            dlg = AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.history_title))
                    .setItems(
                            histories.map { history ->
                                val body = history.body.replace("\n", "").take(7)

                                "【${history.updatedDate.toLocalizedString("MMddHHmm")}】$body"
                            }.toTypedArray()
                    ) { _, which ->
                        if (!Preferences.current.boughtPremium) {
                            AlertDialog.Builder(requireContext())
                                    .setAutoSizeTitle(getString(R.string.premium_history_title))
                                    .setMessage(getString(R.string.premium_history_message))
                                    .setNegativeButton(getString(R.string.close), null)
                                    .create().setButtonColor()
                                    .show()

                            return@setItems
                        }

                        // which indexes into histories, in the same order as the labels built
                        // above.
                        val history = histories[which]

                        // lateinit so cancelling the restore confirmation can reopen this history
                        // dialog.
                        lateinit var historyDialog: AlertDialog

                        historyDialog = AlertDialog.Builder(requireContext())
                                .setMessage(history.body)
                                .setPositiveButton(getString(R.string.restoring)) { _, _ ->
                                    AlertDialog.Builder(requireContext())
                                            .setTitle(getString(R.string.restore_memo_title))
                                            .setMessage(getString(R.string.restore_memo_message))
                                            .setPositiveButton(getString(R.string.restoring)) { _, _ ->
                                                binding.memoEditText.setText(history.body)
                                                Toast.makeText(requireActivity(), getString(R.string.restored), Toast.LENGTH_SHORT)
                                                        .apply {
                                                            setGravity(Gravity.TOP, 0, 0)
                                                        }.show()
                                            }
                                            .setNegativeButton(getString(android.R.string.cancel)) { _, _ ->
                                                historyDialog.show()
                                            }
                                            .create()
                                            .setButtonColor()
                                            .show()
                                }
                                .setNegativeButton(getString(R.string.back)) { _, _ ->
                                    dlg.show()
                                }
                                .create()
                                .setButtonColor()
                        historyDialog.show()
                    }
                    .setPositiveButton(getString(R.string.close), null)
                    .create().setButtonColor()

            dlg.show()
        } else if (item.itemId == R.id.menu_memo_delete) {
            AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.delete_memo_title))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        RealmStore.realm.writeBlocking {
                            // Deletes the memo and its children inside one blocking write before
                            // leaving the screen.
                            memo?.deleteWithChildren(this)
                        }

                        parentFragmentManager.popBackStack()
                    }
                    .setNegativeButton(getString(R.string.no), null)
                    .create().setButtonColor()
                    .show()
        }

        // Returns false for every item, including the ones handled above.
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentMemoBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onPause() {
        super.onPause()

        save()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Checked each time the view is destroyed, so the review alert may appear on any exit from
        // a memo.
        if (Preferences.current.isReviewTarget) {
            (activity as? MainActivity)?.showReviewAlert()
        }

        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)

        keyboardVisibility?.removeKeyboardVisibilityListener()

        _binding = null
    }

    /**
     * Does nothing on process start; only ON_STOP has work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStartLifecycle() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopLifecycle() {
        // Saves when the whole app goes to the background, not just when this fragment pauses.
        save()
    }

    /**
     * Rotates about the origin and lets createBitmap size the result to the rotated bounds, so 90
     * degrees turns a 400x300 bitmap into 300x400; true enables filtering.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
                source, 0, 0, source.width, source.height,
                matrix, true
        )
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, before it is created.
     */
    private val imageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        context?.recordActionLog("addImage", "image")

        if (it.resultCode == Activity.RESULT_OK) {
            try {
                // With no uri in the result nothing is added, yet the success log below still
                // runs.
                it.data?.data?.let { uri ->
                    addImage(uri)
                }

                context?.recordActionLog("addImage", "image success")
            } catch (e: Exception) {
                // Any exception from reading or decoding is only logged; no image is added.
                Log.e("imageError",e.localizedMessage ?: "")
            }
        }
    }

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        context?.recordActionLog("addImage", "camera")

        if (it.resultCode == Activity.RESULT_OK) {
            try {
                // Reads the entry inserted before the launch, which the camera filled.
                imageUri?.let { uri ->
                    addImage(uri)
                }

                context?.recordActionLog("addImage", "camera success")
            } catch (e: Exception) {
                Log.e("cameraError", e.localizedMessage ?: "")
            }
        } else {
            // The capture was cancelled, so the empty entry inserted for it is removed again.
            imageUri?.let { uri -> context?.contentResolver?.delete(uri, null, null) }
        }
    }

    private fun addImage(uri: Uri) {
        // The stream is opened twice because decodeStream consumes it; if this first open fails
        // orientation is null and no rotation is applied.
        val orientation = activity?.contentResolver?.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }

        activity?.contentResolver?.openInputStream(uri)?.use { stream ->
            var bitmap = BitmapFactory.decodeStream(stream)

            // Rotate the bitmap upright according to its EXIF orientation
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                // Only the three pure rotations are handled; mirrored orientations keep the bitmap
                // as decoded.
                bitmap = rotateImage(bitmap, 90f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                bitmap = rotateImage(bitmap, 180f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                bitmap = rotateImage(bitmap, 270f)
            }

            // A null mediaId marks an image added in this session and not yet stored.
            images.add(MemoImage(null, bitmap))
        }

        // The new item is last, so with 3 images after the add it notifies position 2.
        binding.memoRecycleView.adapter?.notifyItemInserted(images.size - 1)
    }

    private fun save() {
        // All changes go through one blocking write transaction; the body is read from the view,
        // so save needs a live binding.
        RealmStore.realm.writeBlocking {
            val body = binding.memoEditText.text.toString()

            var id = memo?.id
            if (id != null) {
                // Queried again inside the write to get an object that can be changed in this
                // transaction.
                query(Memo::class, "id == $0", id).first().find()?.let {
                    // updatedDate moves only when the text changed; folder or image changes alone
                    // leave it as is.
                    if (it.body != body) {
                        it.updatedDate = Instant.now()
                    }

                    it.body = body
                    it.folderId = folderId
                    it.saveImages(this, images)

                    // createHistory is called on each save, whether or not anything changed.
                    it.createHistory(this)
                }
            } else {
                // The new memo is stored only by copyToRealm below.
                val memo = Memo()

                memo.body = body
                memo.folderId = folderId
                // Position is one above the current maximum, so the first memo in an empty store
                // gets 0 + 1 = 1.
                memo.position = (RealmStore.realm.query(Memo::class, "TRUEPREDICATE").max(Sortable::position.name, Int::class).find() ?: 0) + 1

                memo.saveImages(this, images)

                memo.createHistory(this)

                // Nothing about the new memo is stored until this copy.
                copyToRealm(memo)

                // The id is read from the memo built here, so the reload below can find the copy.
                id = memo.id
            }

            Preferences.selectedMemoId = id
        }

        // Reloads after the write finished; with no selected id the query is made with an empty
        // string.
        memo = RealmStore.realm.query(Memo::class, "id == $0", Preferences.selectedMemoId ?: "").first().find()
        // The id also goes into the arguments, so a fragment recreated from its saved state opens
        // this memo again instead of inserting another new one.
        arguments?.putString(ARG_MEMO_ID, memo?.id)
    }

    companion object {
        private const val ARG_MEMO_ID = "memoId"
        private const val ARG_FOLDER_ID = "folderId"

        /**
         * Either argument may be null; a memo id takes precedence and the folder id is then
         * ignored.
         */
        fun newInstance(memoId: String?, folderId: String?) = MemoFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MEMO_ID, memoId)
                putString(ARG_FOLDER_ID, folderId)
            }
        }
    }

    /**
     * mediaId is null for images added here and holds the stored media id for loaded ones; it is a
     * var so it can be set later.
     */
    class MemoImage(var mediaId: String?, val image: Bitmap)
}
