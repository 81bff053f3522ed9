/*
 * Abstract data-binding base for a layout that holds a scroll view, a progress bar, a switch, a
 * check box, three edit fields, a button, an image, two text views, a linear layout, and a nested
 * binding for an included layout. It also keeps a bindable view-model reference. Every static
 * inflate and bind method routes through ViewDataBinding with this layout's id and a binding
 * component. That component is the default one unless a caller supplies its own. Callers read
 * views from the final fields and supply a view model through setVm, which a concrete subclass
 * implements.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miroto.eteam.R;

import tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {

  @NonNull
  public final ScrollView loginForm;

  /**
   * This field is a binding, not a View; the included layout's root and views are reached through
   * it.
   */
  @NonNull
  public final NoNetworkAlertDatabindBinding loginNoNetworkAlert;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final SwitchCompat uiAuthentication;

  @NonNull
  public final LinearLayout uiForm;

  @NonNull
  public final Button uiLogin;

  @NonNull
  public final CheckBox uiLoginCheckBox;

  @NonNull
  public final TextView uiLoginPrivacyLink;

  @NonNull
  public final ImageView uiLogo;

  @NonNull
  public final EditText uiMail;

  @NonNull
  public final EditText uiPassword;

  @NonNull
  public final EditText uiUri;

  @NonNull
  public final TextView version;

  @Bindable
  protected LoginActivityViewModel mVm;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track. The view arguments
   * are stored as given, with no null checks.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView loginForm, NoNetworkAlertDatabindBinding loginNoNetworkAlert,
      ProgressBar loginProgress, SwitchCompat uiAuthentication, LinearLayout uiForm, Button uiLogin,
      CheckBox uiLoginCheckBox, TextView uiLoginPrivacyLink, ImageView uiLogo, EditText uiMail,
      EditText uiPassword, EditText uiUri, TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginForm = loginForm;
    this.loginNoNetworkAlert = loginNoNetworkAlert;
    this.loginProgress = loginProgress;
    this.uiAuthentication = uiAuthentication;
    this.uiForm = uiForm;
    this.uiLogin = uiLogin;
    this.uiLoginCheckBox = uiLoginCheckBox;
    this.uiLoginPrivacyLink = uiLoginPrivacyLink;
    this.uiLogo = uiLogo;
    this.uiMail = uiMail;
    this.uiPassword = uiPassword;
    this.uiUri = uiUri;
    this.version = version;
  }

  /**
   * A null vm is allowed.
   */
  public abstract void setVm(@Nullable LoginActivityViewModel vm);

  @Nullable
  public LoginActivityViewModel getVm() {
    // Returns mVm directly; it stays null until a subclass sets it.
    return mVm;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component from DataBindingUtil, so callers need not pick one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the plain view bindings, attachToRoot goes straight to inflateInternal, which
    // inflates this layout and returns its binding.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, matching the single-argument inflate above.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    // Delegates with the default component, like the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding returned for this view and layout id is an
    // ActivityLoginBinding.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
