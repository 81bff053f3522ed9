/*
 * Gives typed access to the four child views of one call-history row: the date-time, icon, info,
 * and name views under a ConstraintLayout root. inflate creates the row and passes it to bind,
 * which resolves each child by id in a fixed order before building the holder. If any child is
 * missing, no holder is built and the exception names that child's resource. The same bind works
 * on a row view that was inflated elsewhere, as in a recycled list item.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class UiCallHistoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView uiCallHistoryDatetime;

  @NonNull
  public final ImageView uiCallHistoryIcon;

  @NonNull
  public final TextView uiCallHistoryInfo;

  @NonNull
  public final TextView uiCallHistoryName;

  private UiCallHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView uiCallHistoryDatetime, @NonNull ImageView uiCallHistoryIcon,
      @NonNull TextView uiCallHistoryInfo, @NonNull TextView uiCallHistoryName) {
    this.rootView = rootView;
    this.uiCallHistoryDatetime = uiCallHistoryDatetime;
    this.uiCallHistoryIcon = uiCallHistoryIcon;
    this.uiCallHistoryInfo = uiCallHistoryInfo;
    this.uiCallHistoryName = uiCallHistoryName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiCallHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiCallHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the row itself, not the parent, while the
    // parent still shapes its layout params. Passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.ui_call_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiCallHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup. If, for example, the datetime and icon views are
      // found but info is absent, the break leaves id set to the info view's id and the message
      // names it.
      id = R.id.ui_call_history_datetime;
      TextView uiCallHistoryDatetime = ViewBindings.findChildViewById(rootView, id);
      if (uiCallHistoryDatetime == null) {
        break missingId;
      }

      id = R.id.ui_call_history_icon;
      ImageView uiCallHistoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiCallHistoryIcon == null) {
        break missingId;
      }

      id = R.id.ui_call_history_info;
      TextView uiCallHistoryInfo = ViewBindings.findChildViewById(rootView, id);
      if (uiCallHistoryInfo == null) {
        break missingId;
      }

      id = R.id.ui_call_history_name;
      TextView uiCallHistoryName = ViewBindings.findChildViewById(rootView, id);
      if (uiCallHistoryName == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded, so every field of the holder is non-null as
      // its annotations state.
      return new UiCallHistoryItemBinding((ConstraintLayout) rootView, uiCallHistoryDatetime,
          uiCallHistoryIcon, uiCallHistoryInfo, uiCallHistoryName);
    }
    // Turns the numeric id into its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
