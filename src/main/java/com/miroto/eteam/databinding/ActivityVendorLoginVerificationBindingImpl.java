/*
 * Implements the verification binding. A static table maps each child view id to a slot in the
 * array that mapBindings fills from the view tree, and the constructor hands those slots to the
 * base class fields. Slot 0 holds the root ConstraintLayout, which is why 12 slots cover 11 ids.
 * The layout declares no observed fields, so a rebind only clears the dirty flag that
 * invalidateAll sets.
 */
package com.miroto.eteam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miroto.eteam.R;

public class ActivityVendorLoginVerificationBindingImpl extends ActivityVendorLoginVerificationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The numbers stored here are the array slots the constructor reads, so changing one means
        // changing the matching bindings[...] read below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.login_no_network_alert, 1);
        sViewsWithIds.put(R.id.ui_logo, 2);
        sViewsWithIds.put(R.id.vendor_login_version, 3);
        sViewsWithIds.put(R.id.login_progress, 4);
        sViewsWithIds.put(R.id.login_form, 5);
        sViewsWithIds.put(R.id.ui_form, 6);
        sViewsWithIds.put(R.id.vendor_login_sent_verification, 7);
        sViewsWithIds.put(R.id.vendor_login_phone, 8);
        sViewsWithIds.put(R.id.vendor_login_edt_authcode, 9);
        sViewsWithIds.put(R.id.vendor_login_btn_send_verification, 10);
        sViewsWithIds.put(R.id.vendor_login_btn_enter_phone_again, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityVendorLoginVerificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the array size: slot 0 for the root plus slots 1 to 11 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityVendorLoginVerificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 holds the included alert's root; it is wrapped in NoNetworkAlertBinding only when
        // mapBindings found it, otherwise null is passed.
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[5]
            , (bindings[1] != null) ? com.miroto.eteam.databinding.NoNetworkAlertBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[10]
            , (android.widget.EditText) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that a later bind on the same view can find it.
        setRootTag(root);
        // Marks the binding dirty so that the first scheduled rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag used, since there are no variables or observed fields to
                // track separately.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations before the
        // next frame cause one rebind.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed; the check runs under the same lock that
            // invalidateAll and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is bound, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears every flag under the lock; there are no binding expressions to evaluate
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
