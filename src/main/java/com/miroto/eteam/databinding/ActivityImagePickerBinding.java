/*
 * Exposes a ConstraintLayout-rooted layout as typed final fields: a button, a RecyclerView, two
 * nested ConstraintLayouts and two image views. inflate turns the layout resource into a view tree
 * and passes its root to bind. bind looks up the six children by id in a fixed order. It builds
 * the binding only when all six are found, and otherwise throws with the first missing id's
 * resource name.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class ActivityImagePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button gridConfirm;

  @NonNull
  public final RecyclerView pickerGrid;

  @NonNull
  public final ConstraintLayout pickerMenu;

  @NonNull
  public final ConstraintLayout uiPhoto;

  @NonNull
  public final ImageView uiPhotoBtn;

  @NonNull
  public final ImageView uiPhotoImgeview;

  /**
   * Private, so every instance comes from bind with all six children already checked as non-null.
   */
  private ActivityImagePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button gridConfirm, @NonNull RecyclerView pickerGrid,
      @NonNull ConstraintLayout pickerMenu, @NonNull ConstraintLayout uiPhoto,
      @NonNull ImageView uiPhotoBtn, @NonNull ImageView uiPhotoImgeview) {
    this.rootView = rootView;
    this.gridConfirm = gridConfirm;
    this.pickerGrid = pickerGrid;
    this.pickerMenu = pickerMenu;
    this.uiPhoto = uiPhoto;
    this.uiPhotoBtn = uiPhotoBtn;
    this.uiPhotoImgeview = uiPhotoImgeview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind; it is not one of the two nested ConstraintLayouts.
    return rootView;
  }

  @NonNull
  public static ActivityImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root, not the parent; the parent, if any,
    // only shapes layout parameters.
    View root = inflater.inflate(R.layout.activity_image_picker, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to that lookup's id. For example, if
    // ui_photo and ui_photo_btn were both absent, ui_photo is reported because it is checked
    // first.
    missingId: {
      id = R.id.grid_confirm;
      Button gridConfirm = ViewBindings.findChildViewById(rootView, id);
      if (gridConfirm == null) {
        break missingId;
      }

      id = R.id.picker_grid;
      RecyclerView pickerGrid = ViewBindings.findChildViewById(rootView, id);
      if (pickerGrid == null) {
        break missingId;
      }

      id = R.id.picker_menu;
      ConstraintLayout pickerMenu = ViewBindings.findChildViewById(rootView, id);
      if (pickerMenu == null) {
        break missingId;
      }

      id = R.id.ui_photo;
      ConstraintLayout uiPhoto = ViewBindings.findChildViewById(rootView, id);
      if (uiPhoto == null) {
        break missingId;
      }

      id = R.id.ui_photo_btn;
      ImageView uiPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (uiPhotoBtn == null) {
        break missingId;
      }

      // The last required child; the return below runs only if this lookup and all earlier ones
      // succeeded.
      id = R.id.ui_photo_imgeview;
      ImageView uiPhotoImgeview = ViewBindings.findChildViewById(rootView, id);
      if (uiPhotoImgeview == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityImagePickerBinding((ConstraintLayout) rootView, gridConfirm, pickerGrid,
          pickerMenu, uiPhoto, uiPhotoBtn, uiPhotoImgeview);
    }
    // Reached only through a break; it turns the failing id into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
