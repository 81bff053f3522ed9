/*
 * Binds the fragment_call_miss layout, which has a FrameLayout root and one ListView found under
 * ls_call_miss. inflate builds the tree and hands its root to bind. bind returns a binding only if
 * the list exists, and otherwise throws naming the missing id.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class FragmentCallMissBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Set only by bind after a non-null lookup, so callers can use it without a null check.
   */
  @NonNull
  public final ListView lsCallMiss;

  private FragmentCallMissBinding(@NonNull FrameLayout rootView, @NonNull ListView lsCallMiss) {
    this.rootView = rootView;
    this.lsCallMiss = lsCallMiss;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallMissBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always returns the layout's root detached; the root is added to parent separately,
   * and that step needs a non-null parent.
   */
  @NonNull
  public static FragmentCallMissBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_call_miss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallMissBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ls_call_miss;
      ListView lsCallMiss = ViewBindings.findChildViewById(rootView, id);
      if (lsCallMiss == null) {
        break missingId;
      }

      // The FrameLayout cast happens after the lookup, so a root of the wrong type throws
      // ClassCastException only once the list has been found.
      return new FragmentCallMissBinding((FrameLayout) rootView, lsCallMiss);
    }
    // Reached only through a break; the id becomes a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
