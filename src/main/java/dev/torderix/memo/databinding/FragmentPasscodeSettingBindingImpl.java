package dev.torderix.memo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.torderix.memo.R;

/**
 * Keeps three views in step with a PasscodeSettingViewModel: a TextView's text follows
 * vm.passcodeMinutesText, and two LinearLayout cells' visibility follows
 * vm.passcodeMinutesSettingVisibility and vm.usePasscodeWithBiometricsSettingVisibility. Changes
 * arrive through setVm or the three observed MutableLiveData reporting via onFieldChange; each
 * sets a bit in mDirtyFlags under a lock and asks for a rebind. executeBindings later takes and
 * clears the bits, re-reads only the LiveData a set bit covers, re-registers observers and pushes
 * values into the views.
 */
public class FragmentPasscodeSettingBindingImpl extends FragmentPasscodeSettingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 4, 5 and 6 of the seven-slot array that mapBindings fills; the
        // other views fill slots 0 to 3, from which the constructor takes the root, the minutes
        // TextView and the two cells.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.passcode_setting_toolbar, 4);
        sViewsWithIds.put(R.id.passcode_setting_checkbox, 5);
        sViewsWithIds.put(R.id.use_passcode_with_biometrics_setting_checkbox, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 2 of the bindings array; with no public field, only executeBindings writes its text.
     */
    @NonNull
    private final android.widget.TextView mboundView2;

    public FragmentPasscodeSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentPasscodeSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 matches the three LiveData slots 0, 1 and 2 used by updateLiveDataRegistration and
        // onFieldChange; the view arguments are picked from the mapped array by slot.
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.CheckBox) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on each view bound here once mapping is done; setRootTag then tags the
        // root so the binding can be found from that view again.
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.passcodeSettingPasscodeMinutesCell.setTag(null);
        this.usePasscodeWithBiometricsSettingCell.setTag(null);
        setRootTag(root);
        // invalidateAll overwrites the all-ones initial value of mDirtyFlags with 0x10, a bit that
        // masks 0x19, 0x1a and 0x1c all include, so the first pass reads all three LiveData and
        // sets all three views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any call that set a flag until executeBindings takes the flags and resets
            // them to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is recognised, the same id setVm reports through
        // notifyPropertyChanged; any other id leaves the binding untouched and returns false.
        if (1 == variableId) {
            setVm((dev.torderix.memo.viewmodels.PasscodeSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable dev.torderix.memo.viewmodels.PasscodeSettingViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x8 is flag 3, included in all three masks, so a new view model, or null, makes the
            // next pass re-fetch every LiveData from it and move each observer to the new
            // instances.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 holds the biometrics
        // visibility, 1 the minutes text, 2 the minutes visibility. Returning true makes
        // ViewDataBinding schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmUsePasscodeWithBiometricsSettingVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeVmPasscodeMinutesText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVmPasscodeMinutesSettingVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmUsePasscodeWithBiometricsSettingVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> object, int fieldId) {
        // Only fieldId 0 sets the bit; any other id returns false, so no rebind follows from it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPasscodeMinutesText(androidx.lifecycle.MutableLiveData<java.lang.String> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPasscodeMinutesSettingVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step means a change that lands while the
        // views are being set raises fresh bits and another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        dev.torderix.memo.viewmodels.PasscodeSettingViewModel vm = mVm;
        java.lang.String vmPasscodeMinutesTextGetValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxVmPasscodeMinutesSettingVisibilityInt0 = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vmUsePasscodeWithBiometricsSettingVisibility = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> vmPasscodeMinutesText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vmPasscodeMinutesSettingVisibility = null;
        java.lang.Integer vmPasscodeMinutesSettingVisibilityGetValue = null;
        java.lang.Integer vmUsePasscodeWithBiometricsSettingVisibilityGetValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxVmUsePasscodeWithBiometricsSettingVisibility = 0;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is flags 0, 3 and 4, so this block runs for a change in the biometrics
            // LiveData, a new vm or invalidateAll. For example, a minutes-text change alone sets
            // 0x2, and 0x2 & 0x19 is 0, so this block is skipped.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (vm != null) {
                        // read vm.usePasscodeWithBiometricsSettingVisibility
                        vmUsePasscodeWithBiometricsSettingVisibility = vm.getUsePasscodeWithBiometricsSettingVisibility();
                    }
                    // Runs even when the LiveData is null, so a null vm or null LiveData drops the
                    // observer held in slot 0.
                    updateLiveDataRegistration(0, vmUsePasscodeWithBiometricsSettingVisibility);


                    // A null vm, a null LiveData or a LiveData with no value all leave the Integer
                    // null, and safeUnbox turns null into 0, which is View.VISIBLE, so the cell is
                    // shown in those cases.
                    if (vmUsePasscodeWithBiometricsSettingVisibility != null) {
                        // read vm.usePasscodeWithBiometricsSettingVisibility.getValue()
                        vmUsePasscodeWithBiometricsSettingVisibilityGetValue = vmUsePasscodeWithBiometricsSettingVisibility.getValue();
                    }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.usePasscodeWithBiometricsSettingVisibility.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxVmUsePasscodeWithBiometricsSettingVisibility = androidx.databinding.ViewDataBinding.safeUnbox(vmUsePasscodeWithBiometricsSettingVisibilityGetValue);
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (vm != null) {
                        // read vm.passcodeMinutesText
                        vmPasscodeMinutesText = vm.getPasscodeMinutesText();
                    }
                    updateLiveDataRegistration(1, vmPasscodeMinutesText);


                    if (vmPasscodeMinutesText != null) {
                        // read vm.passcodeMinutesText.getValue()
                        vmPasscodeMinutesTextGetValue = vmPasscodeMinutesText.getValue();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (vm != null) {
                        // read vm.passcodeMinutesSettingVisibility
                        vmPasscodeMinutesSettingVisibility = vm.getPasscodeMinutesSettingVisibility();
                    }
                    updateLiveDataRegistration(2, vmPasscodeMinutesSettingVisibility);


                    if (vmPasscodeMinutesSettingVisibility != null) {
                        // read vm.passcodeMinutesSettingVisibility.getValue()
                        vmPasscodeMinutesSettingVisibilityGetValue = vmPasscodeMinutesSettingVisibility.getValue();
                    }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(vm.passcodeMinutesSettingVisibility.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxVmPasscodeMinutesSettingVisibilityInt0 = androidx.databinding.ViewDataBinding.safeUnbox(vmPasscodeMinutesSettingVisibilityGetValue);
            }
        }
        // Views are written only after every needed value is read, and each write uses the same
        // mask as its read, so a view changes only when its inputs may have changed.
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, vmPasscodeMinutesTextGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.passcodeSettingPasscodeMinutesCell.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmPasscodeMinutesSettingVisibilityInt0);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.usePasscodeWithBiometricsSettingCell.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVmUsePasscodeWithBiometricsSettingVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.usePasscodeWithBiometricsSettingVisibility
        flag 1 (0x2L): vm.passcodeMinutesText
        flag 2 (0x4L): vm.passcodeMinutesSettingVisibility
        flag 3 (0x8L): vm
        flag 4 (0x10L): null
    flag mapping end*/
}
