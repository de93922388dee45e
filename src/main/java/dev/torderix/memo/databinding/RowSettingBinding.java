/*
 * Gives typed access to the row_setting layout, a LinearLayout root with two TextViews, a
 * description and a text. inflate produces the tree and passes it to bind. bind looks up the
 * description first and the text second, returns a binding only when both are present, and
 * otherwise throws a NullPointerException that names the first missing one.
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

public final class RowSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingCellDescription;

  @NonNull
  public final TextView settingCellText;

  private RowSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingCellDescription, @NonNull TextView settingCellText) {
    this.rootView = rootView;
    this.settingCellDescription = settingCellDescription;
    this.settingCellText = settingCellText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand after detached inflation, so attachToParent set to true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.row_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.setting_cell_description;
      TextView settingCellDescription = ViewBindings.findChildViewById(rootView, id);
      if (settingCellDescription == null) {
        break missingId;
      }

      // If this lookup fails, id has just been reassigned to R.id.setting_cell_text, so the
      // message names the text view rather than the description found before it.
      id = R.id.setting_cell_text;
      TextView settingCellText = ViewBindings.findChildViewById(rootView, id);
      if (settingCellText == null) {
        break missingId;
      }

      return new RowSettingBinding((LinearLayout) rootView, settingCellDescription,
          settingCellText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
