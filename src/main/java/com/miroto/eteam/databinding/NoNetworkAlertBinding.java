/*
 * Wraps the no_network_alert layout so callers get its root ConstraintLayout and its
 * noNetworkAlert TextView as typed fields. The inflate overloads build the view tree and hand it
 * to bind, which finds the child view and constructs the holder. bind can also be called on its
 * own for a tree that is already inflated.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class NoNetworkAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noNetworkAlert;

  private NoNetworkAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noNetworkAlert) {
    this.rootView = rootView;
    this.noNetworkAlert = noNetworkAlert;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoNetworkAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoNetworkAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent still supplies
    // layout params, and the call returns the new view rather than the parent, which is what bind
    // needs. Because the view is added afterward, passing attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.no_network_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoNetworkAlertBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block to the shared error path below, with id still
    // naming the missing view.
    missingId: {
      id = R.id.no_network_alert;
      TextView noNetworkAlert = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkAlert == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new NoNetworkAlertBinding((ConstraintLayout) rootView, noNetworkAlert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
