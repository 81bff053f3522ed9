/*
 * Binds the login screen's views to a LoginActivityViewModel in both directions. Setting the view
 * model, or changing an observable field it exposes, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings later snapshots and clears those bits, rereads only the matching
 * view-model fields, re-registers them and pushes their values into the views. Four inverse
 * listeners carry edits the other way, copying text-field and checkbox state back into the view
 * model's fields. Two click callbacks forward to the view model's login and privacy-link actions.
 * An included no-network alert binding is invalidated, given the lifecycle owner and executed
 * alongside this one.
 */
package com.miroto.eteam.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miroto.eteam.R;
import com.miroto.eteam.generated.callback.OnClickListener;

import tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel;

/**
 * Each bit of mDirtyFlags stands for one input: bits 0x1 to 0x1000 are local slots 0 to 12 (0x1 <<
 * slot), 0x2000 is the view model itself and 0x4000 is a full invalidation; bits from 0x8000 up
 * are set only in the local copy inside executeBindings.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding  implements OnClickListener.Listener {

    /**
     * Describes the one included layout: inside the root (index 0), the no-network alert layout
     * takes slot 12 of the 16-slot array that mapBindings fills.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(0, 
            new String[] {"no_network_alert_databind"},
            new int[] {12},
            new int[] {R.layout.no_network_alert_databind});
        // Views that have ids but no bound expressions still get slots 13 to 15, so the base class
        // can expose them as fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ui_logo, 13);
        sViewsWithIds.put(R.id.login_form, 14);
        sViewsWithIds.put(R.id.ui_form, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The text input layouts at slots 3 and 5 receive the e-mail and password error messages in
     * executeBindings.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView5;
    // click listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * mCallback1 is attached to the privacy link and mCallback2 to the login button; each passes
     * its source id (1 or 2) to _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener uiAuthenticationandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the authentication switch changes state and copies the checked state into
        // vm.isAuthentication(); nothing is written while the view model or that field is null.
        @Override
        public void onChange() {
            // vm.isAuthentication() != null
            boolean vmIsAuthenticationJavaLangObjectNull = false;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.isAuthentication()
            androidx.databinding.ObservableField<java.lang.Boolean> vmIsAuthentication = null;
            // vm
            LoginActivityViewModel vm = mVm;
            // inverse bindings
            boolean uiAuthenticationIsChecked = uiAuthentication.isChecked();



            // The view's value is read before the null checks but written only when both vm and
            // the field exist, so a change made with no view model bound is dropped rather than
            // queued.
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {




                vmIsAuthentication = vm.isAuthentication();

                vmIsAuthenticationJavaLangObjectNull = (vmIsAuthentication) != (null);
                if (vmIsAuthenticationJavaLangObjectNull) {




                    // Setting the field notifies its observers, which marks bit 0x8, and the next
                    // pass calls setChecked with the same value; the adapter only changes the view
                    // when the state differs, so the round trip stops there.
                    vmIsAuthentication.set(((boolean) (uiAuthenticationIsChecked)));
                }
            }
        }
    };
    /**
     * Same flow for the privacy checkbox, writing its checked state into vm.getPrivacy_checked().
     */
    private androidx.databinding.InverseBindingListener uiLoginCheckBoxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // vm.getPrivacy_checked() != null
            boolean vmPrivacyCheckedJavaLangObjectNull = false;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.getPrivacy_checked()
            androidx.databinding.ObservableField<java.lang.Boolean> vmPrivacyChecked = null;
            // vm
            LoginActivityViewModel vm = mVm;
            // inverse bindings
            boolean uiLoginCheckBoxIsChecked = uiLoginCheckBox.isChecked();



            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {




                vmPrivacyChecked = vm.getPrivacy_checked();

                vmPrivacyCheckedJavaLangObjectNull = (vmPrivacyChecked) != (null);
                if (vmPrivacyCheckedJavaLangObjectNull) {




                    vmPrivacyChecked.set(((boolean) (uiLoginCheckBoxIsChecked)));
                }
            }
        }
    };
    /**
     * Fires on each text change of the e-mail field; getTextString turns the view's current text
     * into a String, which is copied into vm.getEmail().
     */
    private androidx.databinding.InverseBindingListener uiMailandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // vm.getEmail() != null
            boolean vmEmailJavaLangObjectNull = false;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.getEmail()
            androidx.databinding.ObservableField<java.lang.String> vmEmail2 = null;
            // UiMailandroidText
            java.lang.String uiMailandroidText = null;
            // vm
            LoginActivityViewModel vm = mVm;



            uiMailandroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(uiMail);
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {




                vmEmail2 = vm.getEmail();

                vmEmailJavaLangObjectNull = (vmEmail2) != (null);
                if (vmEmailJavaLangObjectNull) {




                    // This set marks bit 0x1000, so the next pass calls setText on uiMail with the
                    // text it already shows; TextViewBindingAdapter.setText skips unchanged text,
                    // which keeps the cursor in place and ends the loop.
                    vmEmail2.set(((java.lang.String) (uiMailandroidText)));
                }
            }
        }
    };
    /**
     * Password field counterpart, writing the typed text into vm.getPassword().
     */
    private androidx.databinding.InverseBindingListener uiPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // vm.getPassword() != null
            boolean vmPasswordJavaLangObjectNull = false;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.getPassword()
            androidx.databinding.ObservableField<java.lang.String> vmPassword2 = null;
            // UiPasswordandroidText
            java.lang.String uiPasswordandroidText = null;
            // vm
            LoginActivityViewModel vm = mVm;



            uiPasswordandroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(uiPassword);
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {




                vmPassword2 = vm.getPassword();

                vmPasswordJavaLangObjectNull = (vmPassword2) != (null);
                if (vmPasswordJavaLangObjectNull) {




                    vmPassword2.set(((java.lang.String) (uiPasswordandroidText)));
                }
            }
        }
    };
    /**
     * URL field counterpart, writing the typed text into vm.getUrl().
     */
    private androidx.databinding.InverseBindingListener uiUriandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // vm.getUrl() != null
            boolean vmUrlJavaLangObjectNull = false;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.getUrl()
            androidx.databinding.ObservableField<java.lang.String> vmUrl2 = null;
            // UiUriandroidText
            java.lang.String uiUriandroidText = null;
            // vm
            LoginActivityViewModel vm = mVm;



            uiUriandroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(uiUri);
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {




                vmUrl2 = vm.getUrl();

                vmUrlJavaLangObjectNull = (vmUrl2) != (null);
                if (vmUrlJavaLangObjectNull) {




                    vmUrl2.set(((java.lang.String) (uiUriandroidText)));
                }
            }
        }
    };

    /**
     * mapBindings walks the inflated root and fills a 16-slot array: bound views found by their
     * layout tags, the included alert at slot 12 and the id-only views at slots 13 to 15.
     */
    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The 13 passed to super is the number of local observable slots, matching ids 0 to 12 in
     * onFieldChange; the array entries are handed to the base class in the order of its view
     * fields.
     */
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 13
            , (android.widget.ScrollView) bindings[14]
            , (com.miroto.eteam.databinding.NoNetworkAlertDatabindBinding) bindings[12]
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[10]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.Button) bindings[11]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        // Marks the included alert binding as contained in this one.
        setContainedBinding(this.loginNoNetworkAlert);
        // The tags that mapBindings used to locate bound views are cleared now that the views are
        // held in fields.
        this.loginProgress.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (com.google.android.material.textfield.TextInputLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.uiAuthentication.setTag(null);
        this.uiLogin.setTag(null);
        this.uiLoginCheckBox.setTag(null);
        this.uiLoginPrivacyLink.setTag(null);
        this.uiMail.setTag(null);
        this.uiPassword.setTag(null);
        this.uiUri.setTag(null);
        this.version.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        // Both callbacks exist before invalidateAll, so the first binding pass has them to attach.
        mCallback1 = new OnClickListener(this, 1);
        // Replaces the initial all-ones flag value with the single full-invalidation bit and
        // schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: 0x4000 is part of every mask in
                // executeBindings, so this bit alone forces every field to be reread and every
                // listener to be attached.
                mDirtyFlags = 0x4000L;
        }
        // The included binding is invalidated as well, so its views refresh in the same pass.
        loginNoNetworkAlert.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock covers only the read of the flags; the included alert is asked outside it,
            // and pending work in either binding counts.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loginNoNetworkAlert.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 1 is recognised; it goes to setVm, and any other id returns false so
        // the caller can tell the value was not taken.
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel Vm) {
        // Sets bit 0x2000, which every field mask in executeBindings includes, so a new or null
        // view model rereads all fields and moves each observable registration to the new
        // instance. notifyPropertyChanged(1) tells observers of this binding that the variable
        // changed.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the lifecycle owner on to the included alert so that both bindings use the same
        // owner.
        super.setLifecycleOwner(lifecycleOwner);
        loginNoNetworkAlert.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from a registered observable by the slot given to updateRegistration: 0
        // password error, 1 e-mail focusable, 2 included alert, 3 authentication, 4 network, 5
        // privacy checked, 6 URL, 7 password, 8 progress, 9 busy, 10 e-mail error, 11 privacy
        // clickable, 12 e-mail. A true return means a dirty bit was set and a rebind is due;
        // unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVmPasswordError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVmEmailfocusable((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeLoginNoNetworkAlert((com.miroto.eteam.databinding.NoNetworkAlertDatabindBinding) object, fieldId);
            case 3 :
                return onChangeVmIsAuthentication((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVmHasnetwork((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeVmPrivacyChecked((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeVmUrl((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeVmPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeVmProgress((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 9 :
                return onChangeVmIsBusy((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeVmEmailError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeVmPrivacyClickable((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeVmEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to fieldId 0, which an ObservableField reports when its whole value
     * changes, and sets bit 1 << slot (0x1 for slot 0). Any other property id is ignored and
     * returns false.
     */
    private boolean onChangeVmPasswordError(androidx.databinding.ObservableField<java.lang.String> VmPasswordError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmEmailfocusable(androidx.databinding.ObservableField<java.lang.Boolean> VmEmailfocusable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 sets 0x4, the one bit left out of the 0x7ffb read mask; no mask in executeBindings
     * tests 0x4 on its own.
     */
    private boolean onChangeLoginNoNetworkAlert(com.miroto.eteam.databinding.NoNetworkAlertDatabindBinding LoginNoNetworkAlert, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsAuthentication(androidx.databinding.ObservableField<java.lang.Boolean> VmIsAuthentication, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmHasnetwork(androidx.databinding.ObservableField<java.lang.Boolean> VmHasnetwork, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPrivacyChecked(androidx.databinding.ObservableField<java.lang.Boolean> VmPrivacyChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUrl(androidx.databinding.ObservableField<java.lang.String> VmUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPassword(androidx.databinding.ObservableField<java.lang.String> VmPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmProgress(androidx.databinding.ObservableField<java.lang.Integer> VmProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsBusy(androidx.databinding.ObservableField<java.lang.Boolean> VmIsBusy, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmEmailError(androidx.databinding.ObservableField<java.lang.String> VmEmailError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPrivacyClickable(androidx.databinding.ObservableField<java.lang.Boolean> VmPrivacyClickable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmEmail(androidx.databinding.ObservableField<java.lang.String> VmEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears mDirtyFlags under the lock, so changes that arrive during this pass
        // set fresh bits for the next one. Each block ORs its field bit with 0x6000 (view model
        // changed, or full invalidation). For example, a password edit alone leaves 0x80, so only
        // the 0x6080 blocks reread vm.getPassword() and call setText on uiPassword.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at null, false or 0, so a null vm or null field still gives the views below
        // a defined value.
        java.lang.String vmPasswordErrorGet = null;
        androidx.databinding.ObservableField<java.lang.String> vmEmailError = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet = false;
        androidx.databinding.ObservableField<java.lang.Boolean> vmEmailfocusable = null;
        java.lang.String vmUrlGet = null;
        androidx.databinding.ObservableField<java.lang.Boolean> vmPrivacyChecked = null;
        androidx.databinding.ObservableField<java.lang.String> vmPasswordError = null;
        androidx.databinding.ObservableField<java.lang.Boolean> vmHasnetwork = null;
        androidx.databinding.ObservableField<java.lang.String> vmPassword = null;
        java.lang.String vmEmailErrorGet = null;
        boolean vmHasnetworkGet = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmPrivacyCheckedGet = false;
        java.lang.Integer vmProgressGet = null;
        androidx.databinding.ObservableField<java.lang.Boolean> vmIsAuthentication = null;
        boolean vmIsBusyGet = false;
        int androidxDatabindingViewDataBindingSafeUnboxVmProgressGet = 0;
        int vmHasnetworkViewVISIBLEViewGONE = 0;
        java.lang.String vmEmailGet = null;
        tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel vm = mVm;
        androidx.databinding.ObservableField<java.lang.Boolean> vmIsBusy = null;
        int vmIsBusyViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmIsAuthenticationGet = false;
        androidx.databinding.ObservableField<java.lang.Integer> vmProgress = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmPrivacyClickableGet = false;
        java.lang.String vmPasswordGet = null;
        java.lang.String vmAppVersion = null;
        androidx.databinding.ObservableField<java.lang.String> vmEmail = null;
        androidx.databinding.ObservableField<java.lang.Boolean> vmPrivacyClickable = null;
        boolean vmIsBusyNot = false;
        androidx.databinding.ObservableField<java.lang.String> vmUrl = null;

        // 0x7ffb covers every bit from 0x1 to 0x4000 except 0x4; if none of them is set, all reads
        // are skipped and only the included alert's bindings run at the end.
        if ((dirtyFlags & 0x7ffbL) != 0) {


            if ((dirtyFlags & 0x6001L) != 0) {

                    if (vm != null) {
                        // read vm.getPasswordError()
                        vmPasswordError = vm.getPasswordError();
                    }
                    // updateRegistration runs even with null, which drops the listener left on a
                    // field from an earlier view model; with a field, it subscribes slot 0 so that
                    // later sets reach onChangeVmPasswordError.
                    updateRegistration(0, vmPasswordError);


                    if (vmPasswordError != null) {
                        // read vm.getPasswordError().get()
                        vmPasswordErrorGet = vmPasswordError.get();
                    }
            }
            if ((dirtyFlags & 0x6002L) != 0) {

                    if (vm != null) {
                        // read vm.getEmailfocusable()
                        vmEmailfocusable = vm.getEmailfocusable();
                    }
                    updateRegistration(1, vmEmailfocusable);


                    // safeUnbox turns a null Boolean into false, so with no value the e-mail field
                    // ends up non-focusable and non-clickable.
                    if (vmEmailfocusable != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getEmailfocusable().get())
                        androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet = androidx.databinding.ViewDataBinding.safeUnbox(vmEmailfocusable.get());
                    }
                if((dirtyFlags & 0x6002L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
            }
            if ((dirtyFlags & 0x6008L) != 0) {

                    if (vm != null) {
                        // read vm.isAuthentication()
                        vmIsAuthentication = vm.isAuthentication();
                    }
                    updateRegistration(3, vmIsAuthentication);


                    if (vmIsAuthentication != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isAuthentication().get())
                        androidxDatabindingViewDataBindingSafeUnboxVmIsAuthenticationGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsAuthentication.get());
                    }
            }
            if ((dirtyFlags & 0x6010L) != 0) {

                    if (vm != null) {
                        // read vm.getHasnetwork()
                        vmHasnetwork = vm.getHasnetwork();
                    }
                    updateRegistration(4, vmHasnetwork);


                    // A null or false network flag makes the alert's root GONE, and true makes it
                    // VISIBLE.
                    if (vmHasnetwork != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getHasnetwork().get())
                        vmHasnetworkGet = androidx.databinding.ViewDataBinding.safeUnbox(vmHasnetwork.get());
                    }
                if((dirtyFlags & 0x6010L) != 0) {
                    if(vmHasnetworkGet) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getHasnetwork().get()) ? View.VISIBLE : View.GONE
                vmHasnetworkViewVISIBLEViewGONE = ((vmHasnetworkGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x6020L) != 0) {

                    if (vm != null) {
                        // read vm.getPrivacy_checked()
                        vmPrivacyChecked = vm.getPrivacy_checked();
                    }
                    updateRegistration(5, vmPrivacyChecked);


                    if (vmPrivacyChecked != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getPrivacy_checked().get())
                        androidxDatabindingViewDataBindingSafeUnboxVmPrivacyCheckedGet = androidx.databinding.ViewDataBinding.safeUnbox(vmPrivacyChecked.get());
                    }
            }
            if ((dirtyFlags & 0x6040L) != 0) {

                    if (vm != null) {
                        // read vm.getUrl()
                        vmUrl = vm.getUrl();
                    }
                    updateRegistration(6, vmUrl);


                    if (vmUrl != null) {
                        // read vm.getUrl().get()
                        vmUrlGet = vmUrl.get();
                    }
            }
            if ((dirtyFlags & 0x6080L) != 0) {

                    if (vm != null) {
                        // read vm.getPassword()
                        vmPassword = vm.getPassword();
                    }
                    updateRegistration(7, vmPassword);


                    if (vmPassword != null) {
                        // read vm.getPassword().get()
                        vmPasswordGet = vmPassword.get();
                    }
            }
            if ((dirtyFlags & 0x6100L) != 0) {

                    if (vm != null) {
                        // read vm.getProgress()
                        vmProgress = vm.getProgress();
                    }
                    updateRegistration(8, vmProgress);


                    // The safeUnbox after this turns a missing field or null value into 0, so the
                    // progress bar is set to 0 in that case.
                    if (vmProgress != null) {
                        // read vm.getProgress().get()
                        vmProgressGet = vmProgress.get();
                    }
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getProgress().get())
                androidxDatabindingViewDataBindingSafeUnboxVmProgressGet = androidx.databinding.ViewDataBinding.safeUnbox(vmProgressGet);
            }
            if ((dirtyFlags & 0x6200L) != 0) {

                    if (vm != null) {
                        // read vm.isBusy()
                        vmIsBusy = vm.isBusy();
                    }
                    updateRegistration(9, vmIsBusy);


                    // Busy true shows the progress bar and disables the login button; busy null or
                    // false hides the bar and enables the button.
                    if (vmIsBusy != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isBusy().get())
                        vmIsBusyGet = androidx.databinding.ViewDataBinding.safeUnbox(vmIsBusy.get());
                    }
                if((dirtyFlags & 0x6200L) != 0) {
                    if(vmIsBusyGet) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                // read !androidx.databinding.ViewDataBinding.safeUnbox(vm.isBusy().get())
                vmIsBusyNot = !vmIsBusyGet;
                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.isBusy().get()) ? View.VISIBLE : View.GONE
                vmIsBusyViewVISIBLEViewGONE = ((vmIsBusyGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The app version is read as a plain value and never registered, so it is reread only
            // when vm changes or on full invalidation (mask 0x6000).
            if ((dirtyFlags & 0x6000L) != 0) {

                    if (vm != null) {
                        // read vm.getAppVersion()
                        vmAppVersion = vm.getAppVersion();
                    }
            }
            if ((dirtyFlags & 0x6400L) != 0) {

                    if (vm != null) {
                        // read vm.getEmailError()
                        vmEmailError = vm.getEmailError();
                    }
                    updateRegistration(10, vmEmailError);


                    if (vmEmailError != null) {
                        // read vm.getEmailError().get()
                        vmEmailErrorGet = vmEmailError.get();
                    }
            }
            if ((dirtyFlags & 0x6800L) != 0) {

                    if (vm != null) {
                        // read vm.getPrivacy_clickable()
                        vmPrivacyClickable = vm.getPrivacy_clickable();
                    }
                    updateRegistration(11, vmPrivacyClickable);


                    if (vmPrivacyClickable != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getPrivacy_clickable().get())
                        androidxDatabindingViewDataBindingSafeUnboxVmPrivacyClickableGet = androidx.databinding.ViewDataBinding.safeUnbox(vmPrivacyClickable.get());
                    }
            }
            // E-mail uses mask 0x7000: bit 0x1000 for its slot 12, plus the view-model and
            // invalidation bits.
            if ((dirtyFlags & 0x7000L) != 0) {

                    if (vm != null) {
                        // read vm.getEmail()
                        vmEmail = vm.getEmail();
                    }
                    updateRegistration(12, vmEmail);


                    if (vmEmail != null) {
                        // read vm.getEmail().get()
                        vmEmailGet = vmEmail.get();
                    }
            }
        }
        // View writes follow, each gated by the same mask as the read that produced its value, so
        // a view is touched only when its input may have changed.
        if ((dirtyFlags & 0x6010L) != 0) {

            this.loginNoNetworkAlert.getRoot().setVisibility(vmHasnetworkViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6100L) != 0) {

            this.loginProgress.setProgress(androidxDatabindingViewDataBindingSafeUnboxVmProgressGet);
        }
        if ((dirtyFlags & 0x6200L) != 0) {

            this.loginProgress.setVisibility(vmIsBusyViewVISIBLEViewGONE);
            this.uiLogin.setEnabled(vmIsBusyNot);
        }
        if ((dirtyFlags & 0x6400L) != 0) {

            // The project's setErrorMessage adapter puts the e-mail error on the slot-3 layout
            // and, below, the password error on the slot-5 layout.
            com.miroto.eteam.util.Extension.ExtensionBindingLoginActivity.setErrorMessage(this.mboundView3, vmEmailErrorGet);
        }
        if ((dirtyFlags & 0x6001L) != 0) {

            com.miroto.eteam.util.Extension.ExtensionBindingLoginActivity.setErrorMessage(this.mboundView5, vmPasswordErrorGet);
        }
        if ((dirtyFlags & 0x6008L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.uiAuthentication, androidxDatabindingViewDataBindingSafeUnboxVmIsAuthenticationGet);
        }
        // Listeners are attached only on a full invalidation (0x4000), which the constructor
        // triggers; setting a new vm does not reattach them, because they read mVm when each event
        // fires.
        if ((dirtyFlags & 0x4000L) != 0) {

            // With a null OnCheckedChangeListener only the inverse listener remains, so a state
            // change just updates the view-model field.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.uiAuthentication, (android.widget.CompoundButton.OnCheckedChangeListener)null, uiAuthenticationandroidCheckedAttrChanged);
            this.uiLogin.setOnClickListener(mCallback2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.uiLoginCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, uiLoginCheckBoxandroidCheckedAttrChanged);
            this.uiLoginPrivacyLink.setOnClickListener(mCallback1);
            // No before, on or after callbacks are given; the inverse listener is the only one run
            // on each text change.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.uiMail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uiMailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.uiPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uiPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.uiUri, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uiUriandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x6020L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.uiLoginCheckBox, androidxDatabindingViewDataBindingSafeUnboxVmPrivacyCheckedGet);
        }
        if ((dirtyFlags & 0x6800L) != 0) {

            // Privacy checkbox clickability follows vm.getPrivacy_clickable(); a null field or
            // value gives false.
            this.uiLoginCheckBox.setClickable(androidxDatabindingViewDataBindingSafeUnboxVmPrivacyClickableGet);
        }
        if ((dirtyFlags & 0x7000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uiMail, vmEmailGet);
        }
        if ((dirtyFlags & 0x6002L) != 0) {

            // One flag drives four properties, so the e-mail field is either fully interactive or
            // fully locked.
            this.uiMail.setLongClickable(androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet);
            this.uiMail.setFocusable(androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet);
            this.uiMail.setClickable(androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet);
            this.uiMail.setFocusableInTouchMode(androidxDatabindingViewDataBindingSafeUnboxVmEmailfocusableGet);
        }
        if ((dirtyFlags & 0x6080L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uiPassword, vmPasswordGet);
        }
        if ((dirtyFlags & 0x6040L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.uiUri, vmUrlGet);
        }
        if ((dirtyFlags & 0x6000L) != 0) {

            // With no view model, vmAppVersion stays null and is passed on unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.version, vmAppVersion);
        }
        // Runs the included alert's pending bindings at the end of every pass, even when none of
        // this binding's own bits were set.
        executeBindingsOn(loginNoNetworkAlert);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source 1 comes from the privacy-link callback and source 2 from the login button; either
        // one does nothing while no view model is set.
        switch(sourceId) {
            case 1: {
                // vm
                LoginActivityViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.click_privacy_link();
                }
                break;
            }
            case 2: {
                // vm
                LoginActivityViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;
                // vm.attemptLogin()
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.attemptLogin();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
