/*
 * Holds the LinearLayout root of the fragment_hide_ad layout with its RecyclerView and Toolbar
 * children, found by id, in one object whose fields never change after construction. Both inflate
 * overloads build the view tree and hand its root to bind, which can also take an existing tree;
 * bind either finds every required child or throws.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class FragmentHideAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView hideAdRecyclerView;

  @NonNull
  public final Toolbar hideAdToolbar;

  private FragmentHideAdBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView hideAdRecyclerView, @NonNull Toolbar hideAdToolbar) {
    this.rootView = rootView;
    this.hideAdRecyclerView = hideAdRecyclerView;
    this.hideAdToolbar = hideAdToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHideAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHideAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new root itself, which bind needs, while passing
    // parent still gives the root layout params suited to it; addView then attaches it when asked,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hide_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHideAdBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor and leaves id set to the first child not
    // found, checked in the order RecyclerView then Toolbar.
    missingId: {
      id = R.id.hide_ad_recycler_view;
      RecyclerView hideAdRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hideAdRecyclerView == null) {
        break missingId;
      }

      id = R.id.hide_ad_toolbar;
      Toolbar hideAdToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hideAdToolbar == null) {
        break missingId;
      }

      return new FragmentHideAdBinding((LinearLayout) rootView, hideAdRecyclerView, hideAdToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
