/*
 * Turns a layout resource id and its inflated root view into the matching binding class, and
 * answers the runtime's reverse lookups: a root tag back to a layout id, and a bindable variable
 * id back to its name. getDataBinder first maps the resource id to a small private constant, then
 * checks the root's tag before it builds the Impl class. All three lookup tables are filled in
 * static initializers and only read after that.
 */
package dev.torderix.memo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dev.torderix.memo.databinding.FragmentBaseBindingImpl;
import dev.torderix.memo.databinding.FragmentPasscodeSettingBindingImpl;

/**
 * Maps the app's data binding layouts to their binding classes. A layout's root carries the tag
 * "layout/<name>_0", which is checked before the binding is created.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTBASE = 1;

  private static final int LAYOUT_FRAGMENTPASSCODESETTING = 2;

  /**
   * SparseIntArray.get returns 0 for a key it does not hold, so 0 means the layout is not one of
   * these two, and the constants start at 1 for that reason.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_base, LAYOUT_FRAGMENTBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_passcode_setting, LAYOUT_FRAGMENTPASSCODESETTING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout outside the table gives 0 and falls through to the null return without the view's
    // tag being read.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_FRAGMENTBASE: {
          // The tag must name the same layout, so a root inflated from some other layout but
          // passed with this id throws here and is never cast.
          if ("layout/fragment_base_0".equals(tag)) {
            return new FragmentBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_base is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTPASSCODESETTING: {
          if ("layout/fragment_passcode_setting_0".equals(tag)) {
            return new FragmentPasscodeSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_passcode_setting is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout of this app has a merge root, so there is never more than one root view.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag that is not in the map gives 0, the same value the null check above returns.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 or 1.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.vm, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_base_0", R.layout.fragment_base);
      sKeys.put("layout/fragment_passcode_setting_0", R.layout.fragment_passcode_setting);
    }
  }
}
