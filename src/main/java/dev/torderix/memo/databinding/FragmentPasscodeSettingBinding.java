/*
 * Declares the view and data-binding contract for the fragment_passcode_setting layout: five view
 * fields plus a bindable PasscodeSettingViewModel reference that subclasses fill in. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with this layout and every bind in
 * ViewDataBinding.bind; overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package dev.torderix.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import dev.torderix.memo.R;
import dev.torderix.memo.viewmodels.PasscodeSettingViewModel;

public abstract class FragmentPasscodeSettingBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox passcodeSettingCheckbox;

  @NonNull
  public final LinearLayout passcodeSettingPasscodeMinutesCell;

  @NonNull
  public final Toolbar passcodeSettingToolbar;

  @NonNull
  public final LinearLayout usePasscodeWithBiometricsSettingCell;

  @NonNull
  public final CheckBox usePasscodeWithBiometricsSettingCheckbox;

  /**
   * Written by setVm implementations so that assignment can also mark bindings dirty; getVm
   * returns it unchanged, null until one is set.
   */
  @Bindable
  protected PasscodeSettingViewModel mVm;

  /**
   * _localFieldCount sizes the set of observed fields that ViewDataBinding tracks for this
   * binding; the view arguments are stored exactly as given.
   */
  protected FragmentPasscodeSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox passcodeSettingCheckbox,
      LinearLayout passcodeSettingPasscodeMinutesCell, Toolbar passcodeSettingToolbar,
      LinearLayout usePasscodeWithBiometricsSettingCell,
      CheckBox usePasscodeWithBiometricsSettingCheckbox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.passcodeSettingCheckbox = passcodeSettingCheckbox;
    this.passcodeSettingPasscodeMinutesCell = passcodeSettingPasscodeMinutesCell;
    this.passcodeSettingToolbar = passcodeSettingToolbar;
    this.usePasscodeWithBiometricsSettingCell = usePasscodeWithBiometricsSettingCell;
    this.usePasscodeWithBiometricsSettingCheckbox = usePasscodeWithBiometricsSettingCheckbox;
  }

  /**
   * Abstract so each implementation decides what a new view model invalidates before the next
   * binding pass.
   */
  public abstract void setVm(@Nullable PasscodeSettingViewModel vm);

  @Nullable
  public PasscodeSettingViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentPasscodeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasscodeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed straight through, so attaching is left to inflateInternal rather than
    // done here with addView.
    return ViewDataBinding.<FragmentPasscodeSettingBinding>inflateInternal(inflater, R.layout.fragment_passcode_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPasscodeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasscodeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPasscodeSettingBinding>inflateInternal(inflater, R.layout.fragment_passcode_setting, null, false, component);
  }

  @NonNull
  public static FragmentPasscodeSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasscodeSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view belongs to fragment_passcode_setting; the result is whatever
    // ViewDataBinding.bind builds for that layout id.
    return (FragmentPasscodeSettingBinding)bind(component, view, R.layout.fragment_passcode_setting);
  }
}
