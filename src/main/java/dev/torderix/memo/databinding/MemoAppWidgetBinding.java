/*
 * Gives typed access to the memo_app_widget layout, whose LinearLayout root is exposed twice, as
 * getRoot() and as memoAppWidgetLayout, plus one ImageView child. Both inflate overloads end in
 * bind. bind returns a binding only when the image view is found, and otherwise throws a
 * NullPointerException naming it.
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

public final class MemoAppWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout memoAppWidgetLayout;

  @NonNull
  public final ImageView memoWidgetImage;

  private MemoAppWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout memoAppWidgetLayout, @NonNull ImageView memoWidgetImage) {
    this.rootView = rootView;
    this.memoAppWidgetLayout = memoAppWidgetLayout;
    this.memoWidgetImage = memoWidgetImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoAppWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemoAppWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand below, so attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.memo_app_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoAppWidgetBinding bind(@NonNull View rootView) {
    // The root layout itself serves as memoAppWidgetLayout.
    LinearLayout memoAppWidgetLayout = (LinearLayout) rootView;

    // The root cast above runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when the image view exists.
    int id;
    missingId: {
      id = R.id.memo_widget_image;
      ImageView memoWidgetImage = ViewBindings.findChildViewById(rootView, id);
      if (memoWidgetImage == null) {
        break missingId;
      }

      // rootView and memoAppWidgetLayout receive the same object, so both fields refer to one
      // view.
      return new MemoAppWidgetBinding((LinearLayout) rootView, memoAppWidgetLayout, memoWidgetImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
