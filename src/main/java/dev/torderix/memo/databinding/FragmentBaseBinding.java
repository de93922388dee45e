package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.torderix.memo.R;
import dev.torderix.memo.viewmodels.BaseViewModel;

/**
 * Base type for fragment_base with a BaseViewModel variable. Inflate and bind return the concrete
 * subclass through the data binding runtime.
 */
public abstract class FragmentBaseBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout adBaseView;

  @NonNull
  public final BottomNavigationView baseFooter;

  @NonNull
  public final View baseStatusBarBackground;

  /**
   * Set only through setVm. The status bar background is read from this field when bindings run.
   */
  @Bindable
  protected BaseViewModel mVm;

  protected FragmentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout adBaseView, BottomNavigationView baseFooter, View baseStatusBarBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBaseView = adBaseView;
    this.baseFooter = baseFooter;
    this.baseStatusBarBackground = baseStatusBarBackground;
  }

  /**
   * The subclass stores vm, marks it dirty and schedules a rebind. Passing null clears the bound
   * background.
   */
  public abstract void setVm(@Nullable BaseViewModel vm);

  @Nullable
  public BaseViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBaseBinding>inflateInternal(inflater, R.layout.fragment_base, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBaseBinding>inflateInternal(inflater, R.layout.fragment_base, null, false, component);
  }

  @NonNull
  public static FragmentBaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBaseBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_base for this cast to hold.
    return (FragmentBaseBinding)bind(component, view, R.layout.fragment_base);
  }
}
