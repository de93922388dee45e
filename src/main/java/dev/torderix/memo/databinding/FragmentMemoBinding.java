/*
 * Gathers the views of the fragment_memo layout that callers work with directly: a background
 * ImageView and its FrameLayout base, the EditText, a LinearLayout keyboard bar with undo and redo
 * buttons, a RecyclerView and a Toolbar, all under a FrameLayout root. inflate builds the tree and
 * passes its root to bind; bind looks up the eight children one by one and either returns a
 * binding holding all of them or throws, so a returned binding never has a null view field.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.torderix.memo.R;

public final class FragmentMemoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView memoBackgroundImageView;

  @NonNull
  public final FrameLayout memoBackgroundImageViewBase;

  @NonNull
  public final EditText memoEditText;

  @NonNull
  public final FloatingActionButton memoKeyboardRedoButton;

  @NonNull
  public final LinearLayout memoKeyboardToolbar;

  @NonNull
  public final FloatingActionButton memoKeyboardUndoButton;

  @NonNull
  public final RecyclerView memoRecycleView;

  @NonNull
  public final Toolbar memoToolbar;

  /**
   * Private so instances come only from bind, which has already checked each argument for null.
   */
  private FragmentMemoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView memoBackgroundImageView,
      @NonNull FrameLayout memoBackgroundImageViewBase, @NonNull EditText memoEditText,
      @NonNull FloatingActionButton memoKeyboardRedoButton,
      @NonNull LinearLayout memoKeyboardToolbar,
      @NonNull FloatingActionButton memoKeyboardUndoButton,
      @NonNull RecyclerView memoRecycleView, @NonNull Toolbar memoToolbar) {
    this.rootView = rootView;
    this.memoBackgroundImageView = memoBackgroundImageView;
    this.memoBackgroundImageViewBase = memoBackgroundImageViewBase;
    this.memoEditText = memoEditText;
    this.memoKeyboardRedoButton = memoKeyboardRedoButton;
    this.memoKeyboardToolbar = memoKeyboardToolbar;
    this.memoKeyboardUndoButton = memoKeyboardUndoButton;
    this.memoRecycleView = memoRecycleView;
    this.memoToolbar = memoToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflated root gets no layout params from a container, and the caller must
   * add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentMemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here: with true, LayoutInflater would return parent instead of the
    // inflated root and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemoBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and the first that finds nothing breaks out with id still
    // holding that child's id. For example, if memo_keyboard_toolbar is absent, the four earlier
    // lookups succeed, id is set to R.id.memo_keyboard_toolbar, the null check breaks, and the
    // error names that id while the last three are never looked up.
    missingId: {
      id = R.id.memo_background_image_view;
      ImageView memoBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (memoBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.memo_background_image_view_base;
      FrameLayout memoBackgroundImageViewBase = ViewBindings.findChildViewById(rootView, id);
      if (memoBackgroundImageViewBase == null) {
        break missingId;
      }

      id = R.id.memoEditText;
      EditText memoEditText = ViewBindings.findChildViewById(rootView, id);
      if (memoEditText == null) {
        break missingId;
      }

      id = R.id.memo_keyboard_redo_button;
      FloatingActionButton memoKeyboardRedoButton = ViewBindings.findChildViewById(rootView, id);
      if (memoKeyboardRedoButton == null) {
        break missingId;
      }

      id = R.id.memo_keyboard_toolbar;
      LinearLayout memoKeyboardToolbar = ViewBindings.findChildViewById(rootView, id);
      if (memoKeyboardToolbar == null) {
        break missingId;
      }

      id = R.id.memo_keyboard_undo_button;
      FloatingActionButton memoKeyboardUndoButton = ViewBindings.findChildViewById(rootView, id);
      if (memoKeyboardUndoButton == null) {
        break missingId;
      }

      id = R.id.memo_recycle_view;
      RecyclerView memoRecycleView = ViewBindings.findChildViewById(rootView, id);
      if (memoRecycleView == null) {
        break missingId;
      }

      id = R.id.memo_toolbar;
      Toolbar memoToolbar = ViewBindings.findChildViewById(rootView, id);
      if (memoToolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException even when every child was found.
      return new FragmentMemoBinding((FrameLayout) rootView, memoBackgroundImageView,
          memoBackgroundImageViewBase, memoEditText, memoKeyboardRedoButton, memoKeyboardToolbar,
          memoKeyboardUndoButton, memoRecycleView, memoToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
