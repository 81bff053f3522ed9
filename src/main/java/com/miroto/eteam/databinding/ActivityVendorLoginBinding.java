/*
 * Connects the vendor login layout to typed view references. inflate creates
 * R.layout.activity_vendor_login and passes its root to bind. bind finds each required child by
 * id, wraps the included no-network alert in NoNetworkAlertBinding and builds the instance through
 * the private constructor. A missing child stops binding with a NullPointerException that names
 * its resource, so all returned fields are non-null. The binding keeps no state beyond these final
 * references, which are set once and never changed.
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
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.miroto.eteam.R;

/**
 * Implements ViewBinding so the root is available through getRoot to code that only knows that
 * interface.
 */
public final class ActivityVendorLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView loginForm;

  /**
   * Holds the binding of an included layout rather than its root View, so the alert's own children
   * are reached through it.
   */
  @NonNull
  public final NoNetworkAlertBinding loginNoNetworkAlert;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final LinearLayout uiForm;

  @NonNull
  public final ImageView uiLogo;

  @NonNull
  public final EditText vendorLoginEdtEmail;

  @NonNull
  public final EditText vendorLoginEdtPhone;

  @NonNull
  public final TextView vendorLoginEnterTypeMsg;

  @NonNull
  public final RadioButton vendorLoginRadEmail;

  @NonNull
  public final RadioButton vendorLoginRadPhone;

  @NonNull
  public final TextView vendorLoginStatement;

  @NonNull
  public final SwitchMaterial vendorLoginSwitchLang;

  @NonNull
  public final Button vendorLoginUiSendCode;

  @NonNull
  public final TextView vendorLoginVersion;

  /**
   * Private so instances come only from bind, after every argument has been checked for null.
   */
  private ActivityVendorLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView loginForm, @NonNull NoNetworkAlertBinding loginNoNetworkAlert,
      @NonNull ProgressBar loginProgress, @NonNull LinearLayout uiForm, @NonNull ImageView uiLogo,
      @NonNull EditText vendorLoginEdtEmail, @NonNull EditText vendorLoginEdtPhone,
      @NonNull TextView vendorLoginEnterTypeMsg, @NonNull RadioButton vendorLoginRadEmail,
      @NonNull RadioButton vendorLoginRadPhone, @NonNull TextView vendorLoginStatement,
      @NonNull SwitchMaterial vendorLoginSwitchLang, @NonNull Button vendorLoginUiSendCode,
      @NonNull TextView vendorLoginVersion) {
    this.rootView = rootView;
    this.loginForm = loginForm;
    this.loginNoNetworkAlert = loginNoNetworkAlert;
    this.loginProgress = loginProgress;
    this.uiForm = uiForm;
    this.uiLogo = uiLogo;
    this.vendorLoginEdtEmail = vendorLoginEdtEmail;
    this.vendorLoginEdtPhone = vendorLoginEdtPhone;
    this.vendorLoginEnterTypeMsg = vendorLoginEnterTypeMsg;
    this.vendorLoginRadEmail = vendorLoginRadEmail;
    this.vendorLoginRadPhone = vendorLoginRadPhone;
    this.vendorLoginStatement = vendorLoginStatement;
    this.vendorLoginSwitchLang = vendorLoginSwitchLang;
    this.vendorLoginUiSendCode = vendorLoginUiSendCode;
    this.vendorLoginVersion = vendorLoginVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVendorLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVendorLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the inflated root rather than the parent, which is what bind
    // needs; a given parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_vendor_login, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVendorLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one jumps to the error below.
    int id;
    // A break leaves this block with id set to the lookup that failed; only a complete pass
    // reaches the return inside it.
    missingId: {
      id = R.id.login_form;
      ScrollView loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_no_network_alert;
      // Looked up as a plain View because it is the root of an included layout, then wrapped by
      // NoNetworkAlertBinding.bind on the next step.
      View loginNoNetworkAlert = ViewBindings.findChildViewById(rootView, id);
      if (loginNoNetworkAlert == null) {
        break missingId;
      }
      NoNetworkAlertBinding binding_loginNoNetworkAlert = NoNetworkAlertBinding.bind(loginNoNetworkAlert);

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.ui_form;
      LinearLayout uiForm = ViewBindings.findChildViewById(rootView, id);
      if (uiForm == null) {
        break missingId;
      }

      id = R.id.ui_logo;
      ImageView uiLogo = ViewBindings.findChildViewById(rootView, id);
      if (uiLogo == null) {
        break missingId;
      }

      id = R.id.vendor_login_edt_email;
      EditText vendorLoginEdtEmail = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginEdtEmail == null) {
        break missingId;
      }

      id = R.id.vendor_login_edt_phone;
      EditText vendorLoginEdtPhone = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginEdtPhone == null) {
        break missingId;
      }

      id = R.id.vendor_login_enter_type_msg;
      TextView vendorLoginEnterTypeMsg = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginEnterTypeMsg == null) {
        break missingId;
      }

      id = R.id.vendor_login_rad_email;
      RadioButton vendorLoginRadEmail = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginRadEmail == null) {
        break missingId;
      }

      id = R.id.vendor_login_rad_phone;
      RadioButton vendorLoginRadPhone = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginRadPhone == null) {
        break missingId;
      }

      id = R.id.vendor_login_statement;
      TextView vendorLoginStatement = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginStatement == null) {
        break missingId;
      }

      id = R.id.vendor_login_switch_lang;
      // Typed as the Material library's SwitchMaterial, so the layout must declare that widget
      // class, or the assignment fails with a ClassCastException.
      SwitchMaterial vendorLoginSwitchLang = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginSwitchLang == null) {
        break missingId;
      }

      id = R.id.vendor_login_ui_send_code;
      Button vendorLoginUiSendCode = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginUiSendCode == null) {
        break missingId;
      }

      id = R.id.vendor_login_version;
      TextView vendorLoginVersion = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginVersion == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose root is another class fails here;
      // argument order must match the constructor's parameter order.
      return new ActivityVendorLoginBinding((ConstraintLayout) rootView, loginForm,
          binding_loginNoNetworkAlert, loginProgress, uiForm, uiLogo, vendorLoginEdtEmail,
          vendorLoginEdtPhone, vendorLoginEnterTypeMsg, vendorLoginRadEmail, vendorLoginRadPhone,
          vendorLoginStatement, vendorLoginSwitchLang, vendorLoginUiSendCode, vendorLoginVersion);
    }
    // getResourceName converts the failed numeric id into its package:type/entry form, so the
    // message names the view, for example one ending in id/vendor_login_version.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for the first missing view only; lookups after it are not attempted.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
