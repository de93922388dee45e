/*
 * Gives typed access to the item_memo layout, a LinearLayout root holding one ImageView. Both
 * inflate overloads funnel into bind, and a view inflated elsewhere can also be passed to bind
 * directly. bind either returns a binding whose fields are all non-null or throws a
 * NullPointerException naming the missing child.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class ItemMemoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemMemoImageView;

  private ItemMemoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemMemoImageView) {
    this.rootView = rootView;
    this.itemMemoImageView = itemMemoImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's own
    // layout_* attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it. Attaching is left to the
    // next step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMemoBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    // A break skips the return and falls through to the throw, with id still set to the lookup
    // that failed.
    missingId: {
      id = R.id.item_memo_image_view;
      ImageView itemMemoImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemMemoImageView == null) {
        break missingId;
      }

      return new ItemMemoBinding((LinearLayout) rootView, itemMemoImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
