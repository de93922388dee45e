/*
 * Gives typed access to the row_setting_icon layout, a LinearLayout root holding a Material
 * ShapeableImageView and a TextView. Both inflate overloads end in bind, which requires both
 * children under the root. It checks the image before the text and throws a NullPointerException
 * naming the first one not found.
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

import com.google.android.material.imageview.ShapeableImageView;

import dev.torderix.memo.R;

public final class RowSettingIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView settingIconImage;

  @NonNull
  public final TextView settingIconText;

  private RowSettingIconBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView settingIconImage, @NonNull TextView settingIconText) {
    this.rootView = rootView;
    this.settingIconImage = settingIconImage;
    this.settingIconText = settingIconText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is detached and attaching is manual, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_setting_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingIconBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.setting_icon_image;
      // The result of findChildViewById is typed by the declared variable, so the child with this
      // id must be a ShapeableImageView or the assignment throws ClassCastException.
      ShapeableImageView settingIconImage = ViewBindings.findChildViewById(rootView, id);
      if (settingIconImage == null) {
        break missingId;
      }

      id = R.id.setting_icon_text;
      TextView settingIconText = ViewBindings.findChildViewById(rootView, id);
      if (settingIconText == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is reported only after both children are
      // found.
      return new RowSettingIconBinding((LinearLayout) rootView, settingIconImage, settingIconText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
