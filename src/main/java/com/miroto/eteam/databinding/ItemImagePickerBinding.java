/*
 * Binds the item_image_picker layout, which has a FrameLayout root and two ImageViews found under
 * grid_checked and grid_img. inflate creates the tree and passes its root to bind. bind looks up
 * both images in order and throws naming the first one that is missing, so a returned binding
 * always holds both.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class ItemImagePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView gridChecked;

  @NonNull
  public final ImageView gridImg;

  /**
   * Positional arguments of the same type: swapping gridChecked and gridImg would compile but
   * point each field at the other view.
   */
  private ItemImagePickerBinding(@NonNull FrameLayout rootView, @NonNull ImageView gridChecked,
      @NonNull ImageView gridImg) {
    this.rootView = rootView;
    this.gridChecked = gridChecked;
    this.gridImg = gridImg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build the root's layout params against it, while attach stays
   * false so the root itself is returned. If attachToParent is true, the root is added here and
   * parent must not be null.
   */
  @NonNull
  public static ItemImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if grid_checked exists but grid_img does not, id ends as R.id.grid_img and the
   * message names that entry.
   */
  @NonNull
  public static ItemImagePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.grid_checked;
      ImageView gridChecked = ViewBindings.findChildViewById(rootView, id);
      if (gridChecked == null) {
        break missingId;
      }

      id = R.id.grid_img;
      ImageView gridImg = ViewBindings.findChildViewById(rootView, id);
      if (gridImg == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a root that is not a FrameLayout throws
      // ClassCastException only when both images exist.
      return new ItemImagePickerBinding((FrameLayout) rootView, gridChecked, gridImg);
    }
    // Reached only through a break, with id naming the image that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
