package dev.torderix.memo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.torderix.memo.R;

/**
 * Keeps the status bar background of the main screen in step with the statusBarColorDrawable
 * LiveData of the view model. Changes are tracked through bits in mDirtyFlags.
 */
public class FragmentBaseBindingImpl extends FragmentBaseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view IDs to slots 2 and 3 of the bindings array. Slots 0 and 1 hold the root and
        // the status bar background, which are found by tag instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ad_base_view, 2);
        sViewsWithIds.put(R.id.base_footer, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentBaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count, indices 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed LiveData fields: local id 0 is vm.statusBarColorDrawable.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[2]
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[3]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.baseStatusBarBackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 (flag 2) falls inside the mask 0x7, so the background is evaluated again.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the vm variable (BR.vm). Any other id is reported as not set.
        if (1 == variableId) {
            setVm((dev.torderix.memo.viewmodels.BaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable dev.torderix.memo.viewmodels.BaseViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmStatusBarColorDrawable((androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmStatusBarColorDrawable(androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable> object, int fieldId) {
        // fieldId 0 means the LiveData value itself changed. Returning true asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        dev.torderix.memo.viewmodels.BaseViewModel vm = mVm;
        androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable> vmStatusBarColorDrawable = null;
        android.graphics.drawable.Drawable vmStatusBarColorDrawableGetValue = null;

        // 0x7 is 0x1, 0x2 and 0x4 together: a drawable change, a new vm, or a full invalidate.
        if ((dirtyFlags & 0x7L) != 0) {

                if (vm != null) {
                    // read vm.statusBarColorDrawable
                    vmStatusBarColorDrawable = vm.getStatusBarColorDrawable();
                }
                // Called even with null, so the observer on a previous vm's LiveData is dropped.
                updateLiveDataRegistration(0, vmStatusBarColorDrawable);


                if (vmStatusBarColorDrawable != null) {
                    // read vm.statusBarColorDrawable.getValue()
                    vmStatusBarColorDrawableGetValue = vmStatusBarColorDrawable.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.baseStatusBarBackground, vmStatusBarColorDrawableGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.statusBarColorDrawable
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
