/*
 * Finds the three child views of fragment_folder_list once and keeps them as typed fields, so
 * callers read folderListToolbar and the others instead of calling findViewById again. inflate
 * builds the view tree and passes its root to bind. bind does the lookups and either returns a
 * binding whose fields are all non-null or throws.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.torderix.memo.R;

/**
 * Holds typed references to the views of fragment_folder_list: the toolbar, the folder list and
 * the add button over it, rooted at a FrameLayout.
 */
public final class FragmentFolderListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton folderListAdd;

  @NonNull
  public final RecyclerView folderListRecycleView;

  @NonNull
  public final Toolbar folderListToolbar;

  private FragmentFolderListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton folderListAdd, @NonNull RecyclerView folderListRecycleView,
      @NonNull Toolbar folderListToolbar) {
    this.rootView = rootView;
    this.folderListAdd = folderListAdd;
    this.folderListRecycleView = folderListRecycleView;
    this.folderListToolbar = folderListToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater; parent is passed only so that it supplies the
    // layout params, and attaching is done by hand below. A true attachToParent therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first sets id to the view it is about to find and breaks out of the block when
    // that view is missing. The message below therefore names the first missing view, checked in
    // the order add button, list, toolbar.
    missingId: {
      id = R.id.folder_list_add;
      FloatingActionButton folderListAdd = ViewBindings.findChildViewById(rootView, id);
      if (folderListAdd == null) {
        break missingId;
      }

      id = R.id.folder_list_recycle_view;
      RecyclerView folderListRecycleView = ViewBindings.findChildViewById(rootView, id);
      if (folderListRecycleView == null) {
        break missingId;
      }

      id = R.id.folder_list_toolbar;
      Toolbar folderListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (folderListToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new FragmentFolderListBinding((FrameLayout) rootView, folderListAdd,
          folderListRecycleView, folderListToolbar);
    }
    // getResourceName returns the full name, for example dev.torderix.memo:id/folder_list_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
