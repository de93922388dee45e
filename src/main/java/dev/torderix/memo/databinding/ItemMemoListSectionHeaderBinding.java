/*
 * Gives typed access to the item_memo_list_section_header layout, a FrameLayout root containing an
 * arrow ImageView, a TextView and a plain View. inflate creates the view tree, optionally adds it
 * to a parent, and hands it to bind. bind checks the three children in a fixed order and stops at
 * the first one that is absent, so only that one is reported even if several are missing.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class ItemMemoListSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView memoListSectionHeaderArrow;

  @NonNull
  public final TextView memoListSectionHeaderItemTextView;

  @NonNull
  public final View view;

  private ItemMemoListSectionHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView memoListSectionHeaderArrow,
      @NonNull TextView memoListSectionHeaderItemTextView, @NonNull View view) {
    this.rootView = rootView;
    this.memoListSectionHeaderArrow = memoListSectionHeaderArrow;
    this.memoListSectionHeaderItemTextView = memoListSectionHeaderItemTextView;
    this.view = view;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemoListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Called without a parent, the root is inflated with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMemoListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always happens detached; when attachToParent is true the root is added afterwards,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_memo_list_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMemoListSectionHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    missingId: {
      // Order decides the error. With both the arrow and the text view missing, id is still
      // R.id.memoListSectionHeaderArrow at the break, so only the arrow is named.
      id = R.id.memoListSectionHeaderArrow;
      ImageView memoListSectionHeaderArrow = ViewBindings.findChildViewById(rootView, id);
      if (memoListSectionHeaderArrow == null) {
        break missingId;
      }

      id = R.id.memoListSectionHeaderItemTextView;
      TextView memoListSectionHeaderItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (memoListSectionHeaderItemTextView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException, and only after
      // all three lookups succeed.
      return new ItemMemoListSectionHeaderBinding((FrameLayout) rootView,
          memoListSectionHeaderArrow, memoListSectionHeaderItemTextView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
