/*
 * Concrete binding for the no_network_alert_databind layout that tracks pending work with a single
 * dirty-flag field. The constructor maps the one bound view, tags the root, and calls
 * invalidateAll to schedule the first rebind. executeBindings only clears the flags. The vm
 * variable is stored but not read here, and no observable fields are registered.
 */
package com.miroto.eteam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoNetworkAlertDatabindBindingImpl extends NoNetworkAlertDatabindBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public NoNetworkAlertDatabindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects one view into the array, and the private constructor below pulls
        // the TextView out of slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private NoNetworkAlertDatabindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, so nothing is observed and onFieldChange never has a field
        // to handle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
            );
        // The tag is cleared after mapping so the view carries no leftover binding tag. setRootTag
        // then ties the root to this binding.
        this.noNetworkAlert.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets any nonzero value so hasPendingBindings reports true until executeBindings
                // next clears the flags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read is synchronized because invalidateAll and executeBindings write the flags
            // under the same lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is routed to setVm. Any other id returns false so the caller knows this
        // binding holds no such variable.
        if (1 == variableId) {
            setVm((tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel Vm) {
        // Only stores the model. It does not change mDirtyFlags or call requestRebind.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags under the lock, which is the whole rebinding step because no
            // expressions read vm here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
