/*
 * Holds typed references to the views of a layout rooted in a CoordinatorLayout: one ImageView,
 * twelve Buttons, two LinearLayouts, four EditTexts, a TableLayout and two TextViews. A caller
 * gets an instance either from inflate, which builds the view tree and passes its root to bind, or
 * by calling bind on a tree it already has. bind looks up every child by id and calls the
 * constructor only when all of them are found. The instance then keeps the root and each child in
 * final fields, so the fields never change after construction.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

/**
 * Implements ViewBinding so that code which only knows that interface can still reach the root
 * view through getRoot. Once construction succeeds, every public field is final and non-null, so
 * callers need no null checks.
 */
public final class ActivityAuthencationBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnFingerprint;

  @NonNull
  public final Button button0;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final Button button7;

  @NonNull
  public final Button button8;

  @NonNull
  public final Button button9;

  @NonNull
  public final Button buttonClear;

  @NonNull
  public final Button buttonErase;

  @NonNull
  public final LinearLayout llApplock;

  @NonNull
  public final LinearLayout llPasscodes;

  @NonNull
  public final EditText passcode1;

  @NonNull
  public final EditText passcode2;

  @NonNull
  public final EditText passcode3;

  @NonNull
  public final EditText passcode4;

  @NonNull
  public final TableLayout tlKeys;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvResult;

  /**
   * Private, so an instance can only come from bind, which has already checked that none of these
   * arguments is null.
   */
  private ActivityAuthencationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnFingerprint, @NonNull Button button0, @NonNull Button button1,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull Button button5, @NonNull Button button6, @NonNull Button button7,
      @NonNull Button button8, @NonNull Button button9, @NonNull Button buttonClear,
      @NonNull Button buttonErase, @NonNull LinearLayout llApplock, @NonNull LinearLayout llPasscodes,
      @NonNull EditText passcode1, @NonNull EditText passcode2, @NonNull EditText passcode3,
      @NonNull EditText passcode4, @NonNull TableLayout tlKeys, @NonNull TextView tvMessage,
      @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.btnFingerprint = btnFingerprint;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.buttonClear = buttonClear;
    this.buttonErase = buttonErase;
    this.llApplock = llApplock;
    this.llPasscodes = llPasscodes;
    this.passcode1 = passcode1;
    this.passcode2 = passcode2;
    this.passcode3 = passcode3;
    this.passcode4 = passcode4;
    this.tlKeys = tlKeys;
    this.tvMessage = tvMessage;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same root object that bind received, not a copy.
    return rootView;
  }

  @NonNull
  public static ActivityAuthencationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build the root's layout
    // parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthencationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so the inflater returns the layout root itself rather than
    // the parent. The parent is still passed so that the root's layout parameters are built from
    // it.
    View root = inflater.inflate(R.layout.activity_authencation, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child id still throws even though the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAuthencationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each lookup that returns null breaks out, skipping the constructor call and
    // falling through to the error below. Reaching the return means all 22 children were found.
    missingId: {
      // id is overwritten before each lookup, so after a break it holds the id of the first
      // missing view. For example, if both button0 and tv_result were absent, only button0's id
      // would be reported, because lookups run in this fixed order.
      id = R.id.btn_fingerprint;
      // The generic return type is inferred from the local variable. A view found with the wrong
      // class therefore fails with ClassCastException at this assignment instead of producing
      // null.
      ImageView btnFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerprint == null) {
        break missingId;
      }

      id = R.id.button0;
      Button button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      Button button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      Button button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      Button button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.button_clear;
      Button buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.button_erase;
      Button buttonErase = ViewBindings.findChildViewById(rootView, id);
      if (buttonErase == null) {
        break missingId;
      }

      id = R.id.ll_applock;
      LinearLayout llApplock = ViewBindings.findChildViewById(rootView, id);
      if (llApplock == null) {
        break missingId;
      }

      id = R.id.ll_passcodes;
      LinearLayout llPasscodes = ViewBindings.findChildViewById(rootView, id);
      if (llPasscodes == null) {
        break missingId;
      }

      id = R.id.passcode_1;
      EditText passcode1 = ViewBindings.findChildViewById(rootView, id);
      if (passcode1 == null) {
        break missingId;
      }

      id = R.id.passcode_2;
      EditText passcode2 = ViewBindings.findChildViewById(rootView, id);
      if (passcode2 == null) {
        break missingId;
      }

      id = R.id.passcode_3;
      EditText passcode3 = ViewBindings.findChildViewById(rootView, id);
      if (passcode3 == null) {
        break missingId;
      }

      id = R.id.passcode_4;
      EditText passcode4 = ViewBindings.findChildViewById(rootView, id);
      if (passcode4 == null) {
        break missingId;
      }

      id = R.id.tl_keys;
      TableLayout tlKeys = ViewBindings.findChildViewById(rootView, id);
      if (tlKeys == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout. A root of any other type throws
      // ClassCastException even when every child was found.
      return new ActivityAuthencationBinding((CoordinatorLayout) rootView, btnFingerprint, button0,
          button1, button2, button3, button4, button5, button6, button7, button8, button9,
          buttonClear, buttonErase, llApplock, llPasscodes, passcode1, passcode2, passcode3,
          passcode4, tlKeys, tvMessage, tvResult);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing, not returning null, is how bind reports a layout that lacks a required view, so no
    // partially filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
