/*
 * Exposes a ConstraintLayout-rooted layout as typed final fields: a nested ConstraintLayout, three
 * text views and a SeekBar, plus the root again under a field of its own. inflate builds the view
 * tree and hands its root to bind. bind finds five children by id and reuses the root itself for
 * criticalConstraintLayout. It then either constructs the binding or throws with the name of the
 * first missing id.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class ActivityCriticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout critialMsgArea;

  @NonNull
  public final TextView criticalBody;

  /**
   * Holds the same object as rootView and getRoot(). bind takes it straight from the root instead
   * of looking it up by id.
   */
  @NonNull
  public final ConstraintLayout criticalConstraintLayout;

  @NonNull
  public final TextView criticalLabel;

  @NonNull
  public final SeekBar criticalSeekbar;

  @NonNull
  public final TextView criticalTitle;

  /**
   * Private, so instances only come from bind, which passes the root twice: once as rootView and
   * once as criticalConstraintLayout.
   */
  private ActivityCriticalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout critialMsgArea, @NonNull TextView criticalBody,
      @NonNull ConstraintLayout criticalConstraintLayout, @NonNull TextView criticalLabel,
      @NonNull SeekBar criticalSeekbar, @NonNull TextView criticalTitle) {
    this.rootView = rootView;
    this.critialMsgArea = critialMsgArea;
    this.criticalBody = criticalBody;
    this.criticalConstraintLayout = criticalConstraintLayout;
    this.criticalLabel = criticalLabel;
    this.criticalSeekbar = criticalSeekbar;
    this.criticalTitle = criticalTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCriticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCriticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is false here, so the returned view is the layout root; parent, if given, only
    // supplies layout parameters. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_critical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCriticalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // After a failed lookup, id holds the id that failed. Lookups run in declaration order, so the
    // earliest absent child is the one named.
    missingId: {
      id = R.id.critial_msg_area;
      ConstraintLayout critialMsgArea = ViewBindings.findChildViewById(rootView, id);
      if (critialMsgArea == null) {
        break missingId;
      }

      id = R.id.critical_body;
      TextView criticalBody = ViewBindings.findChildViewById(rootView, id);
      if (criticalBody == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself is used. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException before the label, seekbar and title
      // are checked.
      ConstraintLayout criticalConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.critical_label;
      TextView criticalLabel = ViewBindings.findChildViewById(rootView, id);
      if (criticalLabel == null) {
        break missingId;
      }

      id = R.id.critical_seekbar;
      SeekBar criticalSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (criticalSeekbar == null) {
        break missingId;
      }

      id = R.id.critical_title;
      TextView criticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (criticalTitle == null) {
        break missingId;
      }

      // Every looked-up child was found by this point. Both rootView and criticalConstraintLayout
      // receive the same reference.
      return new ActivityCriticalBinding((ConstraintLayout) rootView, critialMsgArea, criticalBody,
          criticalConstraintLayout, criticalLabel, criticalSeekbar, criticalTitle);
    }
    // Reached only by break; the resource name of the failing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
