/*
 * Exposes a ConstraintLayout-rooted layout as typed final fields: a FragmentContainerView, two
 * buttons, a nested ConstraintLayout and a text view. inflate builds the view tree and passes its
 * root to bind. bind resolves the five children by id and throws if any is absent, so a
 * constructed instance never holds a null view.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class ActivityCallHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Named exactly like its type. Inside this class the simple name in an expression means this
   * field, so static members of the class would need its qualified name.
   */
  @NonNull
  public final FragmentContainerView FragmentContainerView;

  @NonNull
  public final Button btnCallHistory;

  @NonNull
  public final Button btnCallMiss;

  @NonNull
  public final ConstraintLayout constrainCallHistory;

  @NonNull
  public final TextView tvCallText;

  /**
   * Private, so construction only happens in bind after every lookup has succeeded.
   */
  private ActivityCallHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView FragmentContainerView, @NonNull Button btnCallHistory,
      @NonNull Button btnCallMiss, @NonNull ConstraintLayout constrainCallHistory,
      @NonNull TextView tvCallText) {
    this.rootView = rootView;
    this.FragmentContainerView = FragmentContainerView;
    this.btnCallHistory = btnCallHistory;
    this.btnCallMiss = btnCallMiss;
    this.constrainCallHistory = constrainCallHistory;
    this.tvCallText = tvCallText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by hand below. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the attach, so a missing child throws while the root is already inside
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCallHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup, so after a break the error names the first missing view in
    // this order: container, the two buttons, the nested layout, then the text view.
    missingId: {
      id = R.id.FragmentContainerView;
      FragmentContainerView FragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (FragmentContainerView == null) {
        break missingId;
      }

      id = R.id.btn_call_history;
      Button btnCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnCallHistory == null) {
        break missingId;
      }

      id = R.id.btn_call_miss;
      Button btnCallMiss = ViewBindings.findChildViewById(rootView, id);
      if (btnCallMiss == null) {
        break missingId;
      }

      // Found by id among the root's children, so this nested ConstraintLayout is a different view
      // from the one getRoot returns.
      id = R.id.constrain_call_history;
      ConstraintLayout constrainCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (constrainCallHistory == null) {
        break missingId;
      }

      id = R.id.tv_call_text;
      TextView tvCallText = ViewBindings.findChildViewById(rootView, id);
      if (tvCallText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityCallHistoryBinding((ConstraintLayout) rootView,
          FragmentContainerView, btnCallHistory, btnCallMiss, constrainCallHistory, tvCallText);
    }
    // Reached only through a break; the message is built from the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
