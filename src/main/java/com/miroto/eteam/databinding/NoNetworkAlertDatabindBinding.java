/*
 * Abstract data-binding holder for the no_network_alert_databind layout, exposing the
 * noNetworkAlert TextView and a bindable vm variable of type LoginActivityViewModel. Every inflate
 * and bind overload goes through ViewDataBinding's inflateInternal or bind with this layout id.
 * The short overloads fill in DataBindingUtil's default component, and the deprecated ones take an
 * explicit component. setVm is left abstract, so a subclass such as the Impl class decides how a
 * new model is stored and rebound.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miroto.eteam.R;

import tw.com.dalvelio.appstore.viewModel.LoginActivityViewModel;

public abstract class NoNetworkAlertDatabindBinding extends ViewDataBinding {
  @NonNull
  public final TextView noNetworkAlert;

  /**
   * Holds the model last passed to setVm. getVm only reads it, so it stays null until a subclass
   * assigns it.
   */
  @Bindable
  protected LoginActivityViewModel mVm;

  protected NoNetworkAlertDatabindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noNetworkAlert) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noNetworkAlert = noNetworkAlert;
  }

  /**
   * Abstract so the concrete binding can store the model and choose whether to schedule a rebind.
   */
  public abstract void setVm(@Nullable LoginActivityViewModel vm);

  @Nullable
  public LoginActivityViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static NoNetworkAlertDatabindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload, supplying the default component so callers need not
    // pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NoNetworkAlertDatabindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes, attaching is left to LayoutInflater inside inflateInternal
    // rather than done by a separate addView call.
    return ViewDataBinding.<NoNetworkAlertDatabindBinding>inflateInternal(inflater, R.layout.no_network_alert_databind, root, attachToRoot, component);
  }

  @NonNull
  public static NoNetworkAlertDatabindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NoNetworkAlertDatabindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the new tree comes back detached and without
    // parent layout params.
    return ViewDataBinding.<NoNetworkAlertDatabindBinding>inflateInternal(inflater, R.layout.no_network_alert_databind, null, false, component);
  }

  @NonNull
  public static NoNetworkAlertDatabindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NoNetworkAlertDatabindBinding bind(@NonNull View view, @Nullable Object component) {
    // The static bind of ViewDataBinding returns a general binding, so the result is cast down to
    // this type.
    return (NoNetworkAlertDatabindBinding)bind(component, view, R.layout.no_network_alert_databind);
  }
}
