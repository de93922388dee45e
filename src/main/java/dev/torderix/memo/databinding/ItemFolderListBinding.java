/*
 * Holds the LinearLayout root of the item_folder_list layout with its TextView and a plain View
 * child, found by id; callers inflate a new tree or pass an existing one to bind, and bind throws
 * unless both children exist.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class ItemFolderListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView folderListItemTextView;

  /**
   * Typed only as View and found through R.id.view in bind.
   */
  @NonNull
  public final View view;

  private ItemFolderListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView folderListItemTextView, @NonNull View view) {
    this.rootView = rootView;
    this.folderListItemTextView = folderListItemTextView;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderListBinding bind(@NonNull View rootView) {
    int id;
    // If the TextView is missing, id still holds R.id.folderListItemTextView and the message names
    // that id; the second lookup runs only after the first succeeds.
    missingId: {
      id = R.id.folderListItemTextView;
      TextView folderListItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (folderListItemTextView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast then requires the root to be a
      // LinearLayout.
      return new ItemFolderListBinding((LinearLayout) rootView, folderListItemTextView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
