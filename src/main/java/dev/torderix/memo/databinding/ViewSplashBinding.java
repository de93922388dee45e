package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.torderix.memo.R;

public final class ViewSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView splashViewCopyright;

  @NonNull
  public final ImageView splashViewCopyrightImage;

  @NonNull
  public final ImageView splashViewImage;

  @NonNull
  public final ImageView splashViewLogo;

  private ViewSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView splashViewCopyright, @NonNull ImageView splashViewCopyrightImage,
      @NonNull ImageView splashViewImage, @NonNull ImageView splashViewLogo) {
    this.rootView = rootView;
    this.splashViewCopyright = splashViewCopyright;
    this.splashViewCopyrightImage = splashViewCopyrightImage;
    this.splashViewImage = splashViewImage;
    this.splashViewLogo = splashViewLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and attached manually below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSplashBinding bind(@NonNull View rootView) {
    // Looks up each required child; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.splash_view_copyright;
      TextView splashViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (splashViewCopyright == null) {
        break missingId;
      }

      id = R.id.splash_view_copyright_image;
      ImageView splashViewCopyrightImage = ViewBindings.findChildViewById(rootView, id);
      if (splashViewCopyrightImage == null) {
        break missingId;
      }

      id = R.id.splash_view_image;
      ImageView splashViewImage = ViewBindings.findChildViewById(rootView, id);
      if (splashViewImage == null) {
        break missingId;
      }

      id = R.id.splash_view_logo;
      ImageView splashViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashViewLogo == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the four lookups, so a wrong root type
      // surfaces as ClassCastException only when all children exist.
      return new ViewSplashBinding((ConstraintLayout) rootView, splashViewCopyright,
          splashViewCopyrightImage, splashViewImage, splashViewLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
