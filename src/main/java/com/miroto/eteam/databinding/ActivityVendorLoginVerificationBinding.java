/*
 * Declares the data-binding base type for the vendor login verification layout, holding final
 * references to its views. Its static inflate and bind methods go through ViewDataBinding, which
 * creates the concrete binding for R.layout.activity_vendor_login_verification and fills these
 * fields. The overloads without a component argument use DataBindingUtil.getDefaultComponent, and
 * the deprecated ones let a caller pass a component explicitly.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miroto.eteam.R;

/**
 * Abstract: the view lookup and rebinding logic lives in a subclass, while callers hold references
 * of this type.
 */
public abstract class ActivityVendorLoginVerificationBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView loginForm;

  @NonNull
  public final NoNetworkAlertBinding loginNoNetworkAlert;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final LinearLayout uiForm;

  @NonNull
  public final ImageView uiLogo;

  @NonNull
  public final Button vendorLoginBtnEnterPhoneAgain;

  @NonNull
  public final Button vendorLoginBtnSendVerification;

  @NonNull
  public final EditText vendorLoginEdtAuthcode;

  @NonNull
  public final TextView vendorLoginPhone;

  @NonNull
  public final TextView vendorLoginSentVerification;

  @NonNull
  public final TextView vendorLoginVersion;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks; the verification
   * subclass passes 0.
   */
  protected ActivityVendorLoginVerificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView loginForm, NoNetworkAlertBinding loginNoNetworkAlert,
      ProgressBar loginProgress, LinearLayout uiForm, ImageView uiLogo,
      Button vendorLoginBtnEnterPhoneAgain, Button vendorLoginBtnSendVerification,
      EditText vendorLoginEdtAuthcode, TextView vendorLoginPhone,
      TextView vendorLoginSentVerification, TextView vendorLoginVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginForm = loginForm;
    this.loginNoNetworkAlert = loginNoNetworkAlert;
    this.loginProgress = loginProgress;
    this.uiForm = uiForm;
    this.uiLogo = uiLogo;
    this.vendorLoginBtnEnterPhoneAgain = vendorLoginBtnEnterPhoneAgain;
    this.vendorLoginBtnSendVerification = vendorLoginBtnSendVerification;
    this.vendorLoginEdtAuthcode = vendorLoginEdtAuthcode;
    this.vendorLoginPhone = vendorLoginPhone;
    this.vendorLoginSentVerification = vendorLoginSentVerification;
    this.vendorLoginVersion = vendorLoginVersion;
  }

  @NonNull
  public static ActivityVendorLoginVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the default component, so both paths share one
    // inflation route.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVendorLoginVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it; attachToRoot has
    // the same meaning as in LayoutInflater.inflate, so root must be non-null when it is true.
    return ViewDataBinding.<ActivityVendorLoginVerificationBinding>inflateInternal(inflater, R.layout.activity_vendor_login_verification, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVendorLoginVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVendorLoginVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the returned binding's root is detached.
    return ViewDataBinding.<ActivityVendorLoginVerificationBinding>inflateInternal(inflater, R.layout.activity_vendor_login_verification, null, false, component);
  }

  @NonNull
  public static ActivityVendorLoginVerificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVendorLoginVerificationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the inherited bind returns the general ViewDataBinding type; view
    // must be the root of this layout.
    return (ActivityVendorLoginVerificationBinding)bind(component, view, R.layout.activity_vendor_login_verification);
  }
}
