/*
 * Hosts the memo list screen as a child fragment container and handles the back button for it. On
 * a fresh start it puts a MemoListFragment into the container. If Preferences holds a selected
 * memo id, it then pushes a MemoFragment for that memo onto the child back stack. Back presses pop
 * that child stack first and leave the screen only when the stack is empty.
 */
package dev.torderix.memo.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import dev.torderix.memo.R
import dev.torderix.memo.models.Preferences

class MemoListBaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_memo_list_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // An empty child back stack means the list itself is showing; on Android 12
                    // and later the task is sent to the background, and on older versions the
                    // activity is finished.
                    if (childFragmentManager.backStackEntryCount == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            activity?.moveTaskToBack(false)
                        } else {
                            activity?.finish()
                        }
                    } else {
                        childFragmentManager.popBackStack()
                    }
                }
            })

        // A restored view gets its child fragments and back stack back from the saved state.
        if (savedInstanceState != null) return

        // この画面の子FragmentとしてMemoListFragmentを設定しておく
        childFragmentManager
            .beginTransaction()
            .replace(R.id.memo_list_base_container, MemoListFragment())
            .commit()

        // This transaction goes on the back stack so that a back press returns to the list that
        // the previous transaction placed.
        Preferences.selectedMemoId?.let { selectedMemoId ->
            childFragmentManager
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                    R.id.memo_list_base_container,
                    MemoFragment.newInstance(selectedMemoId, null)
                )
                .commit()
        }
    }
}
