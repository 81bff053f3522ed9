/*
 * Gives typed access to the watermark layout: a ConstraintLayout root, four TextViews (rootView2,
 * rootView3, rootView6, rootView7), and two nested ConstraintLayouts for the left and right sides.
 * inflate produces the tree and passes it to bind. bind resolves all six children by id in
 * declaration order and only then builds the holder, so a returned binding never has a null field.
 * The private rootView field is the layout root itself, separate from the public TextViews whose
 * names start the same way.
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

public final class WatermarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView rootView2;

  @NonNull
  public final TextView rootView3;

  @NonNull
  public final TextView rootView6;

  @NonNull
  public final TextView rootView7;

  @NonNull
  public final ConstraintLayout watermarkConstraintLeft;

  @NonNull
  public final ConstraintLayout watermarkConstraintRight;

  private WatermarkBinding(@NonNull ConstraintLayout rootView, @NonNull TextView rootView2,
      @NonNull TextView rootView3, @NonNull TextView rootView6, @NonNull TextView rootView7,
      @NonNull ConstraintLayout watermarkConstraintLeft,
      @NonNull ConstraintLayout watermarkConstraintRight) {
    this.rootView = rootView;
    this.rootView2 = rootView2;
    this.rootView3 = rootView3;
    this.rootView6 = rootView6;
    this.rootView7 = rootView7;
    this.watermarkConstraintLeft = watermarkConstraintLeft;
    this.watermarkConstraintRight = watermarkConstraintRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the watermark root for bind,
    // while a non-null parent still provides its layout params. Attaching is then a plain addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.watermark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step stores the next id before searching. If, for example, root_view6 is absent, the
      // break happens with id equal to that id, and the later lookups for root_view7 and the two
      // side containers are skipped.
      id = R.id.root_view2;
      TextView rootView2 = ViewBindings.findChildViewById(rootView, id);
      if (rootView2 == null) {
        break missingId;
      }

      id = R.id.root_view3;
      TextView rootView3 = ViewBindings.findChildViewById(rootView, id);
      if (rootView3 == null) {
        break missingId;
      }

      id = R.id.root_view6;
      TextView rootView6 = ViewBindings.findChildViewById(rootView, id);
      if (rootView6 == null) {
        break missingId;
      }

      id = R.id.root_view7;
      TextView rootView7 = ViewBindings.findChildViewById(rootView, id);
      if (rootView7 == null) {
        break missingId;
      }

      // The side containers are looked up as ConstraintLayout. A view with this id but a different
      // type would make the assignment throw ClassCastException instead of reaching the
      // missing-view path.
      id = R.id.watermark_constraint_left;
      ConstraintLayout watermarkConstraintLeft = ViewBindings.findChildViewById(rootView, id);
      if (watermarkConstraintLeft == null) {
        break missingId;
      }

      id = R.id.watermark_constraint_right;
      ConstraintLayout watermarkConstraintRight = ViewBindings.findChildViewById(rootView, id);
      if (watermarkConstraintRight == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root is cast to ConstraintLayout, which
      // throws if the layout's top view is some other type.
      return new WatermarkBinding((ConstraintLayout) rootView, rootView2, rootView3, rootView6,
          rootView7, watermarkConstraintLeft, watermarkConstraintRight);
    }
    // The failing id is turned into its resource name, so the message names the first child that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
