/*
 * Gives typed access to the item_memo_list layout, a LinearLayout root with a TextView child and a
 * plain View child. Either inflate overload ends in bind, which finds both children under the root
 * and builds the binding only when both exist. Otherwise it throws a NullPointerException carrying
 * the missing resource name.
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

public final class ItemMemoListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView memoListItemTextView;

  @NonNull
  public final View view;

  private ItemMemoListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView memoListItemTextView, @NonNull View view) {
    this.rootView = rootView;
    this.memoListItemTextView = memoListItemTextView;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMemoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand afterwards, so passing attachToParent as
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_memo_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMemoListBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.memoListItemTextView;
      TextView memoListItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (memoListItemTextView == null) {
        break missingId;
      }

      // id is overwritten before each lookup. If the text view is found but this one is not, the
      // break leaves id at R.id.view and the message names that resource.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; any other root type throws
      // ClassCastException here.
      return new ItemMemoListBinding((LinearLayout) rootView, memoListItemTextView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
