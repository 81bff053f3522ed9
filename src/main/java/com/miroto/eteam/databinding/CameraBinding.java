/*
 * Holds typed references to the views of the camera layout: cancel, capture and flash buttons in
 * land and port variants, an upload button, a progress bar, a SurfaceView and a watermark text.
 * inflate builds the tree and passes its root to bind, or a caller gives an existing root to bind
 * directly. bind looks up ten child views by id in field order. It takes the root ConstraintLayout
 * by casting, so a returned binding never holds a null view, and a missing view makes it throw
 * with that view's resource name.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

public final class CameraBinding implements ViewBinding {
  /**
   * Same object as constraintCamera; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnCancelLand;

  @NonNull
  public final ImageView btnCancelPort;

  @NonNull
  public final ImageView btnCaptureLand;

  @NonNull
  public final ImageView btnCapturePort;

  @NonNull
  public final ImageView btnFlashLand;

  @NonNull
  public final ImageView btnFlashPort;

  @NonNull
  public final ImageView btnUpload;

  @NonNull
  public final ProgressBar cameraProgress;

  /**
   * Not found by a child lookup: bind fills it by casting the root itself, so it is always the
   * same object as rootView.
   */
  @NonNull
  public final ConstraintLayout constraintCamera;

  @NonNull
  public final SurfaceView svCamera;

  @NonNull
  public final TextView watermarkText;

  /**
   * Private, so only bind creates instances, after every lookup has passed. Arguments are
   * positional, and several are ImageViews, so their order has to match the fields exactly.
   */
  private CameraBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnCancelLand,
      @NonNull ImageView btnCancelPort, @NonNull ImageView btnCaptureLand,
      @NonNull ImageView btnCapturePort, @NonNull ImageView btnFlashLand,
      @NonNull ImageView btnFlashPort, @NonNull ImageView btnUpload,
      @NonNull ProgressBar cameraProgress, @NonNull ConstraintLayout constraintCamera,
      @NonNull SurfaceView svCamera, @NonNull TextView watermarkText) {
    this.rootView = rootView;
    this.btnCancelLand = btnCancelLand;
    this.btnCancelPort = btnCancelPort;
    this.btnCaptureLand = btnCaptureLand;
    this.btnCapturePort = btnCapturePort;
    this.btnFlashLand = btnFlashLand;
    this.btnFlashPort = btnFlashPort;
    this.btnUpload = btnUpload;
    this.cameraProgress = cameraProgress;
    this.constraintCamera = constraintCamera;
    this.svCamera = svCamera;
    this.watermarkText = watermarkText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the inflater returns the layout's own root, then adds that root to parent
   * by hand when asked. parent must be non-null if attachToParent is true.
   */
  @NonNull
  public static CameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if btn_flash_land is missing, the four earlier lookups pass, id stays at
   * R.id.btn_flash_land, and the exception names that entry.
   */
  @NonNull
  public static CameraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_cancel_land;
      ImageView btnCancelLand = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelLand == null) {
        break missingId;
      }

      id = R.id.btn_cancel_port;
      ImageView btnCancelPort = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPort == null) {
        break missingId;
      }

      id = R.id.btn_capture_land;
      ImageView btnCaptureLand = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureLand == null) {
        break missingId;
      }

      id = R.id.btn_capture_port;
      ImageView btnCapturePort = ViewBindings.findChildViewById(rootView, id);
      if (btnCapturePort == null) {
        break missingId;
      }

      id = R.id.btn_flash_land;
      ImageView btnFlashLand = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashLand == null) {
        break missingId;
      }

      id = R.id.btn_flash_port;
      ImageView btnFlashPort = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashPort == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      ImageView btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.camera_progress;
      ProgressBar cameraProgress = ViewBindings.findChildViewById(rootView, id);
      if (cameraProgress == null) {
        break missingId;
      }

      // This cast sits between the lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException before sv_camera and watermark_text are checked, rather than with a
      // missing-view message.
      ConstraintLayout constraintCamera = (ConstraintLayout) rootView;

      id = R.id.sv_camera;
      SurfaceView svCamera = ViewBindings.findChildViewById(rootView, id);
      if (svCamera == null) {
        break missingId;
      }

      id = R.id.watermark_text;
      TextView watermarkText = ViewBindings.findChildViewById(rootView, id);
      if (watermarkText == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, giving the same object as constraintCamera.
      return new CameraBinding((ConstraintLayout) rootView, btnCancelLand, btnCancelPort,
          btnCaptureLand, btnCapturePort, btnFlashLand, btnFlashPort, btnUpload, cameraProgress,
          constraintCamera, svCamera, watermarkText);
    }
    // Reached only through a break, with id still naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
