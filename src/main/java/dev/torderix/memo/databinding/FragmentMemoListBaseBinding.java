/*
 * Wraps the FrameLayout root of fragment_memo_list_base and its single LinearLayout container
 * child, reached through inflate, which builds the tree and calls bind, or through bind on an
 * existing tree.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class FragmentMemoListBaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout memoListBaseContainer;

  private FragmentMemoListBaseBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout memoListBaseContainer) {
    this.rootView = rootView;
    this.memoListBaseContainer = memoListBaseContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemoListBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemoListBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_memo_list_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemoListBaseBinding bind(@NonNull View rootView) {
    // With only one child to find, no labeled block is needed: the null check throws on the spot,
    // naming the container id through getResourceName, which yields the full package:type/entry
    // form.
    int id = R.id.memo_list_base_container;
    LinearLayout memoListBaseContainer = ViewBindings.findChildViewById(rootView, id);
    if (memoListBaseContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException for any root that is not a FrameLayout.
    return new FragmentMemoListBaseBinding((FrameLayout) rootView, memoListBaseContainer);
  }
}
