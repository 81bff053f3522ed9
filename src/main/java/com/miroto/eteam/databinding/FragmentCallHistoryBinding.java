/*
 * Binds the fragment_call_history layout, which has a FrameLayout root and one ListView found
 * under ls_call_history. inflate creates the tree and passes its root to bind. bind looks up the
 * list and either returns a binding that holds both views or throws with the missing view's
 * resource name.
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

public final class FragmentCallHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found among the root's descendants by bind; it is never null in a returned binding.
   */
  @NonNull
  public final ListView lsCallHistory;

  private FragmentCallHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull ListView lsCallHistory) {
    this.rootView = rootView;
    this.lsCallHistory = lsCallHistory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the layout's own root comes back, and adds it to parent only when asked;
   * a null parent with attachToParent true throws at addView.
   */
  @NonNull
  public static FragmentCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ls_call_history;
      ListView lsCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (lsCallHistory == null) {
        break missingId;
      }

      // The root is cast only after the list is found, so a root of the wrong type surfaces as
      // ClassCastException at this point.
      return new FragmentCallHistoryBinding((FrameLayout) rootView, lsCallHistory);
    }
    // Turns the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
