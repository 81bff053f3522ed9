/*
 * Connects the single-call screen layout to typed view references. inflate builds the tree from
 * R.layout.activity_single_call_activtiy and hands its root to bind. bind looks up every required
 * child by id, wraps the included waiting layout in its own WaitingBinding, and passes everything
 * to the private constructor. A missing child stops binding with a NullPointerException that names
 * its resource, so every public field of a returned instance is non-null. Fields are final and set
 * once, and getRoot exposes the outer ConstraintLayout.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * Implements ViewBinding so that code written against that interface can get the root view through
 * getRoot without knowing this layout.
 */
public final class ActivitySingleCallActivtiyBinding implements ViewBinding {
  /**
   * Root of the inflated tree; kept private and reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button debugBtn;

  @NonNull
  public final SurfaceViewRenderer localVideo;

  @NonNull
  public final SurfaceViewRenderer remoteVideo;

  @NonNull
  public final LinearLayout singleCallActionLinear;

  @NonNull
  public final ImageView singleCallAnswerBtn;

  @NonNull
  public final TextView singleCallDeviceText;

  @NonNull
  public final TableRow singleCallFunction1Linear;

  @NonNull
  public final TableRow singleCallFunction2Linear;

  @NonNull
  public final TableLayout singleCallFunctionLinear;

  @NonNull
  public final ImageView singleCallFunctionMute;

  @NonNull
  public final ImageView singleCallFunctionReverscam;

  @NonNull
  public final ImageView singleCallFunctionSpeaker;

  @NonNull
  public final ImageView singleCallFunctionSwitch;

  @NonNull
  public final ImageView singleCallFunctionVideo;

  @NonNull
  public final ImageView singleCallHangupBtn;

  @NonNull
  public final ImageView singleCallImg;

  @NonNull
  public final TextView singleCallNameText;

  @NonNull
  public final TextView singleCallPermissionText;

  @NonNull
  public final TextView singleCallStateText;

  @NonNull
  public final TextView singleCallTimerText;

  /**
   * Held as the included layout's binding rather than a raw View, so the children of the waiting
   * layout are reached through singleCallWait's own fields.
   */
  @NonNull
  public final WaitingBinding singleCallWait;

  @NonNull
  public final TextView singleCallingText;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root view itself
   * rather than by looking up a child.
   */
  @NonNull
  public final ConstraintLayout webvivewConstraintlayout;

  /**
   * Private so instances come only from bind, which has already checked each argument for null
   * before calling this.
   */
  private ActivitySingleCallActivtiyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button debugBtn, @NonNull SurfaceViewRenderer localVideo,
      @NonNull SurfaceViewRenderer remoteVideo, @NonNull LinearLayout singleCallActionLinear,
      @NonNull ImageView singleCallAnswerBtn, @NonNull TextView singleCallDeviceText,
      @NonNull TableRow singleCallFunction1Linear,
      @NonNull TableRow singleCallFunction2Linear,
      @NonNull TableLayout singleCallFunctionLinear, @NonNull ImageView singleCallFunctionMute,
      @NonNull ImageView singleCallFunctionReverscam, @NonNull ImageView singleCallFunctionSpeaker,
      @NonNull ImageView singleCallFunctionSwitch, @NonNull ImageView singleCallFunctionVideo,
      @NonNull ImageView singleCallHangupBtn, @NonNull ImageView singleCallImg,
      @NonNull TextView singleCallNameText, @NonNull TextView singleCallPermissionText,
      @NonNull TextView singleCallStateText, @NonNull TextView singleCallTimerText,
      @NonNull WaitingBinding singleCallWait, @NonNull TextView singleCallingText,
      @NonNull ConstraintLayout webvivewConstraintlayout) {
    this.rootView = rootView;
    this.debugBtn = debugBtn;
    this.localVideo = localVideo;
    this.remoteVideo = remoteVideo;
    this.singleCallActionLinear = singleCallActionLinear;
    this.singleCallAnswerBtn = singleCallAnswerBtn;
    this.singleCallDeviceText = singleCallDeviceText;
    this.singleCallFunction1Linear = singleCallFunction1Linear;
    this.singleCallFunction2Linear = singleCallFunction2Linear;
    this.singleCallFunctionLinear = singleCallFunctionLinear;
    this.singleCallFunctionMute = singleCallFunctionMute;
    this.singleCallFunctionReverscam = singleCallFunctionReverscam;
    this.singleCallFunctionSpeaker = singleCallFunctionSpeaker;
    this.singleCallFunctionSwitch = singleCallFunctionSwitch;
    this.singleCallFunctionVideo = singleCallFunctionVideo;
    this.singleCallHangupBtn = singleCallHangupBtn;
    this.singleCallImg = singleCallImg;
    this.singleCallNameText = singleCallNameText;
    this.singleCallPermissionText = singleCallPermissionText;
    this.singleCallStateText = singleCallStateText;
    this.singleCallTimerText = singleCallTimerText;
    this.singleCallWait = singleCallWait;
    this.singleCallingText = singleCallingText;
    this.webvivewConstraintlayout = webvivewConstraintlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance on every call; the root is fixed at construction and never
    // replaced.
    return rootView;
  }

  @NonNull
  public static ActivitySingleCallActivtiyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySingleCallActivtiyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attaching, because inflate would otherwise return the parent
    // instead of the new root; a given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_single_call_activtiy, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySingleCallActivtiyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one jumps to the error below.
    int id;
    // Each break leaves this labeled block with id still holding the lookup that failed; a full
    // pass ends in the return inside it, so the code after the block runs only on failure.
    missingId: {
      id = R.id.debugBtn;
      // findChildViewById searches beneath rootView, including nested descendants, so views inside
      // the table rows and linear layouts are found too.
      Button debugBtn = ViewBindings.findChildViewById(rootView, id);
      if (debugBtn == null) {
        break missingId;
      }

      id = R.id.localVideo;
      SurfaceViewRenderer localVideo = ViewBindings.findChildViewById(rootView, id);
      if (localVideo == null) {
        break missingId;
      }

      id = R.id.remoteVideo;
      SurfaceViewRenderer remoteVideo = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideo == null) {
        break missingId;
      }

      id = R.id.single_call_action_linear;
      LinearLayout singleCallActionLinear = ViewBindings.findChildViewById(rootView, id);
      if (singleCallActionLinear == null) {
        break missingId;
      }

      id = R.id.single_call_answer_btn;
      ImageView singleCallAnswerBtn = ViewBindings.findChildViewById(rootView, id);
      if (singleCallAnswerBtn == null) {
        break missingId;
      }

      id = R.id.single_callDevice_text;
      TextView singleCallDeviceText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallDeviceText == null) {
        break missingId;
      }

      id = R.id.single_call_function_1_linear;
      TableRow singleCallFunction1Linear = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunction1Linear == null) {
        break missingId;
      }

      id = R.id.single_call_function_2_linear;
      TableRow singleCallFunction2Linear = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunction2Linear == null) {
        break missingId;
      }

      id = R.id.single_call_function_linear;
      TableLayout singleCallFunctionLinear = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionLinear == null) {
        break missingId;
      }

      id = R.id.single_call_function_mute;
      ImageView singleCallFunctionMute = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionMute == null) {
        break missingId;
      }

      id = R.id.single_call_function_reverscam;
      ImageView singleCallFunctionReverscam = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionReverscam == null) {
        break missingId;
      }

      id = R.id.single_call_function_speaker;
      ImageView singleCallFunctionSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionSpeaker == null) {
        break missingId;
      }

      id = R.id.single_call_function_switch;
      ImageView singleCallFunctionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionSwitch == null) {
        break missingId;
      }

      id = R.id.single_call_function_video;
      ImageView singleCallFunctionVideo = ViewBindings.findChildViewById(rootView, id);
      if (singleCallFunctionVideo == null) {
        break missingId;
      }

      id = R.id.single_call_hangup_btn;
      ImageView singleCallHangupBtn = ViewBindings.findChildViewById(rootView, id);
      if (singleCallHangupBtn == null) {
        break missingId;
      }

      id = R.id.single_call_img;
      ImageView singleCallImg = ViewBindings.findChildViewById(rootView, id);
      if (singleCallImg == null) {
        break missingId;
      }

      id = R.id.single_call_name_text;
      TextView singleCallNameText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallNameText == null) {
        break missingId;
      }

      id = R.id.single_call_permission_text;
      TextView singleCallPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallPermissionText == null) {
        break missingId;
      }

      id = R.id.single_call_state_text;
      TextView singleCallStateText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallStateText == null) {
        break missingId;
      }

      id = R.id.single_call_timer_text;
      TextView singleCallTimerText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallTimerText == null) {
        break missingId;
      }

      id = R.id.single_call_wait;
      // Found as a plain View because it is the root of an included layout; WaitingBinding.bind on
      // the next step resolves that layout's own children.
      View singleCallWait = ViewBindings.findChildViewById(rootView, id);
      if (singleCallWait == null) {
        break missingId;
      }
      WaitingBinding binding_singleCallWait = WaitingBinding.bind(singleCallWait);

      id = R.id.single_calling_text;
      TextView singleCallingText = ViewBindings.findChildViewById(rootView, id);
      if (singleCallingText == null) {
        break missingId;
      }

      // No lookup here: the root serves as this field, and the cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      ConstraintLayout webvivewConstraintlayout = (ConstraintLayout) rootView;

      // Arguments must follow the constructor's parameter order exactly; many share a type such as
      // ImageView or TextView, so a swapped pair would still compile and bind the wrong views.
      return new ActivitySingleCallActivtiyBinding((ConstraintLayout) rootView, debugBtn,
          localVideo, remoteVideo, singleCallActionLinear, singleCallAnswerBtn, singleCallDeviceText,
          singleCallFunction1Linear, singleCallFunction2Linear, singleCallFunctionLinear,
          singleCallFunctionMute, singleCallFunctionReverscam, singleCallFunctionSpeaker,
          singleCallFunctionSwitch, singleCallFunctionVideo, singleCallHangupBtn, singleCallImg,
          singleCallNameText, singleCallPermissionText, singleCallStateText, singleCallTimerText,
          binding_singleCallWait, singleCallingText, webvivewConstraintlayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name; for example, a
    // failed hangup button lookup yields a name ending in id/single_call_hangup_btn.
    String missingId = rootView.getResources().getResourceName(id);
    // A single missing view fails the whole bind with this exception, so a partly filled binding
    // is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
