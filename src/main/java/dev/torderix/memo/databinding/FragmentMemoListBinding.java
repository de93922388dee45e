/*
 * Binds the fragment_memo_list layout: under a FrameLayout root it locates the add button, a
 * background ImageView with its FrameLayout base, a RecyclerView, a SearchView, a plain View named
 * memoListStroke and a Toolbar. inflate creates the tree and forwards the root to bind, and bind
 * returns a binding only after all seven lookups have found a view, so callers may use the fields
 * without null checks.
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.torderix.memo.R;

public final class FragmentMemoListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton memoListAdd;

  @NonNull
  public final ImageView memoListBackgroundImageView;

  @NonNull
  public final FrameLayout memoListBackgroundImageViewBase;

  @NonNull
  public final RecyclerView memoListRecycleView;

  @NonNull
  public final SearchView memoListSearchView;

  /**
   * Typed only as View, so widget-specific methods need a cast on this field.
   */
  @NonNull
  public final View memoListStroke;

  @NonNull
  public final Toolbar memoListToolbar;

  private FragmentMemoListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton memoListAdd,
      @NonNull ImageView memoListBackgroundImageView,
      @NonNull FrameLayout memoListBackgroundImageViewBase,
      @NonNull RecyclerView memoListRecycleView, @NonNull SearchView memoListSearchView,
      @NonNull View memoListStroke, @NonNull Toolbar memoListToolbar) {
    this.rootView = rootView;
    this.memoListAdd = memoListAdd;
    this.memoListBackgroundImageView = memoListBackgroundImageView;
    this.memoListBackgroundImageViewBase = memoListBackgroundImageViewBase;
    this.memoListRecycleView = memoListRecycleView;
    this.memoListSearchView = memoListSearchView;
    this.memoListStroke = memoListStroke;
    this.memoListToolbar = memoListToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand with addView instead of letting the inflater do it, because the inflater
    // returns the parent when it attaches, and bind must receive the inflated root.
    View root = inflater.inflate(R.layout.fragment_memo_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemoListBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups share one failure path: a missing child breaks out of this labeled block,
    // skipping the constructor call. Since id is overwritten before each lookup, it names the
    // failing child; if memo_list_search_view is missing, the first four views were found, id
    // equals R.id.memo_list_search_view, and the stroke and toolbar are never searched.
    missingId: {
      id = R.id.memo_list_add;
      FloatingActionButton memoListAdd = ViewBindings.findChildViewById(rootView, id);
      if (memoListAdd == null) {
        break missingId;
      }

      id = R.id.memo_list_background_image_view;
      ImageView memoListBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (memoListBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.memo_list_background_image_view_base;
      FrameLayout memoListBackgroundImageViewBase = ViewBindings.findChildViewById(rootView, id);
      if (memoListBackgroundImageViewBase == null) {
        break missingId;
      }

      id = R.id.memo_list_recycle_view;
      RecyclerView memoListRecycleView = ViewBindings.findChildViewById(rootView, id);
      if (memoListRecycleView == null) {
        break missingId;
      }

      id = R.id.memo_list_search_view;
      SearchView memoListSearchView = ViewBindings.findChildViewById(rootView, id);
      if (memoListSearchView == null) {
        break missingId;
      }

      id = R.id.memo_list_stroke;
      View memoListStroke = ViewBindings.findChildViewById(rootView, id);
      if (memoListStroke == null) {
        break missingId;
      }

      id = R.id.memo_list_toolbar;
      Toolbar memoListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (memoListToolbar == null) {
        break missingId;
      }

      return new FragmentMemoListBinding((FrameLayout) rootView, memoListAdd,
          memoListBackgroundImageView, memoListBackgroundImageViewBase, memoListRecycleView,
          memoListSearchView, memoListStroke, memoListToolbar);
    }
    // getResourceName turns the int id into its package:type/entry name, so the
    // NullPointerException message shows a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
