/*
 * Holds typed references to the views of the activity_web_view layout, so callers can reach them
 * without looking each one up. A caller either inflates the layout with one of the two inflate
 * methods, which then pass the new root to bind, or hands an already inflated root straight to
 * bind. bind looks up twenty-six child views by id, checking each in turn. It wraps the two
 * included sub-layouts in their own binding classes and builds one instance whose fields never
 * change. If any required view is absent, bind throws instead of returning a partial binding.
 */
package com.miroto.eteam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miroto.eteam.R;

/**
 * Every public field is final and set once by the private constructor, so a binding reflects the
 * view tree as it was when bind ran; views that are added or replaced later are not picked up.
 */
public final class ActivityWebViewBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns; the same object is also stored as
   * webvivewConstraintlayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout uiCloseBar;

  @NonNull
  public final ImageView uiCloseBarBack;

  @NonNull
  public final ImageView uiCloseBarKeyboard;

  @NonNull
  public final ImageView uiCloseBarRefresh;

  @NonNull
  public final ImageView uiCloseBarShift;

  @NonNull
  public final ImageView uiCloseBarTest;

  @NonNull
  public final TextView uiCloseBarTitle;

  @NonNull
  public final ImageView uiCloseBtn;

  @NonNull
  public final ConstraintLayout uiEditBar;

  @NonNull
  public final ConstraintLayout uiInit;

  @NonNull
  public final ConstraintLayout uiNotification13;

  @NonNull
  public final Button uiNotificationConfirmBtn;

  @NonNull
  public final ImageView uiNotificationIcon;

  @NonNull
  public final TextView uiNotificationWarningText;

  @NonNull
  public final ProgressBar uiProgress;

  @NonNull
  public final ImageView uiTextBackspace;

  @NonNull
  public final ConstraintLayout uiTextBar;

  @NonNull
  public final EditText uiTextEdittext;

  @NonNull
  public final ImageView uiTextSend;

  @NonNull
  public final ConstraintLayout uiVersion;

  @NonNull
  public final ImageView uiVersionLogo;

  @NonNull
  public final ImageView uiVersionLogo1;

  @NonNull
  public final TextView uiVersionTxt;

  /**
   * A binding for an included sub-layout rather than a plain view; the views inside the include
   * are reached through its own fields.
   */
  @NonNull
  public final WatermarkBinding uiWatermark;

  @NonNull
  public final WebView uiWebview;

  /**
   * A binding built from the view found under web_no_network_alert, so its inner views are reached
   * through that binding.
   */
  @NonNull
  public final NoNetworkAlertBinding webNoNetworkAlert;

  /**
   * Always the same object as rootView, because bind fills it by casting the root rather than by a
   * child lookup.
   */
  @NonNull
  public final ConstraintLayout webvivewConstraintlayout;

  /**
   * Private, so instances come only from bind, which checks every argument for null first.
   * Arguments follow the field order; swapping two neighbours of the same type, such as the many
   * ImageView parameters, would still compile but bind the wrong views.
   */
  private ActivityWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout uiCloseBar, @NonNull ImageView uiCloseBarBack,
      @NonNull ImageView uiCloseBarKeyboard, @NonNull ImageView uiCloseBarRefresh,
      @NonNull ImageView uiCloseBarShift, @NonNull ImageView uiCloseBarTest,
      @NonNull TextView uiCloseBarTitle, @NonNull ImageView uiCloseBtn,
      @NonNull ConstraintLayout uiEditBar, @NonNull ConstraintLayout uiInit,
      @NonNull ConstraintLayout uiNotification13, @NonNull Button uiNotificationConfirmBtn,
      @NonNull ImageView uiNotificationIcon, @NonNull TextView uiNotificationWarningText,
      @NonNull ProgressBar uiProgress, @NonNull ImageView uiTextBackspace,
      @NonNull ConstraintLayout uiTextBar, @NonNull EditText uiTextEdittext,
      @NonNull ImageView uiTextSend, @NonNull ConstraintLayout uiVersion,
      @NonNull ImageView uiVersionLogo, @NonNull ImageView uiVersionLogo1,
      @NonNull TextView uiVersionTxt, @NonNull WatermarkBinding uiWatermark,
      @NonNull WebView uiWebview, @NonNull NoNetworkAlertBinding webNoNetworkAlert,
      @NonNull ConstraintLayout webvivewConstraintlayout) {
    this.rootView = rootView;
    this.uiCloseBar = uiCloseBar;
    this.uiCloseBarBack = uiCloseBarBack;
    this.uiCloseBarKeyboard = uiCloseBarKeyboard;
    this.uiCloseBarRefresh = uiCloseBarRefresh;
    this.uiCloseBarShift = uiCloseBarShift;
    this.uiCloseBarTest = uiCloseBarTest;
    this.uiCloseBarTitle = uiCloseBarTitle;
    this.uiCloseBtn = uiCloseBtn;
    this.uiEditBar = uiEditBar;
    this.uiInit = uiInit;
    this.uiNotification13 = uiNotification13;
    this.uiNotificationConfirmBtn = uiNotificationConfirmBtn;
    this.uiNotificationIcon = uiNotificationIcon;
    this.uiNotificationWarningText = uiNotificationWarningText;
    this.uiProgress = uiProgress;
    this.uiTextBackspace = uiTextBackspace;
    this.uiTextBar = uiTextBar;
    this.uiTextEdittext = uiTextEdittext;
    this.uiTextSend = uiTextSend;
    this.uiVersion = uiVersion;
    this.uiVersionLogo = uiVersionLogo;
    this.uiVersionLogo1 = uiVersionLogo1;
    this.uiVersionTxt = uiVersionTxt;
    this.uiWatermark = uiWatermark;
    this.uiWebview = uiWebview;
    this.webNoNetworkAlert = webNoNetworkAlert;
    this.webvivewConstraintlayout = webvivewConstraintlayout;
  }

  /**
   * Declared as ConstraintLayout because bind casts the root to that type; this is the view to
   * pass to setContentView or to attach elsewhere.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout_ attributes get no container to resolve
   * against until it is attached somewhere.
   */
  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach set to false and then adds the root by hand. The inflater can
   * still use parent to build layout params, while the call returns the layout's own root; with
   * true it would return parent, which bind cannot use. When attachToParent is true, parent must
   * be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view throws even though the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Looks the views up below rootView in field order and stops at the first one that is absent.
   * For example, if ui_close_bar exists but ui_close_bar_back does not, id is left at
   * R.id.ui_close_bar_back and that name goes into the exception. rootView must be a
   * ConstraintLayout, or the cast near the end throws ClassCastException once every lookup has
   * passed.
   */
  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found; an assignment moved below its lookup would report the previous view's id.
      id = R.id.ui_close_bar;
      ConstraintLayout uiCloseBar = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBar == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_back;
      ImageView uiCloseBarBack = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarBack == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_keyboard;
      ImageView uiCloseBarKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarKeyboard == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_refresh;
      ImageView uiCloseBarRefresh = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarRefresh == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_shift;
      ImageView uiCloseBarShift = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarShift == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_test;
      ImageView uiCloseBarTest = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarTest == null) {
        break missingId;
      }

      id = R.id.ui_close_bar_title;
      TextView uiCloseBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBarTitle == null) {
        break missingId;
      }

      id = R.id.ui_close_btn;
      ImageView uiCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (uiCloseBtn == null) {
        break missingId;
      }

      id = R.id.ui_edit_bar;
      ConstraintLayout uiEditBar = ViewBindings.findChildViewById(rootView, id);
      if (uiEditBar == null) {
        break missingId;
      }

      id = R.id.ui_init;
      ConstraintLayout uiInit = ViewBindings.findChildViewById(rootView, id);
      if (uiInit == null) {
        break missingId;
      }

      id = R.id.ui_notification_13;
      ConstraintLayout uiNotification13 = ViewBindings.findChildViewById(rootView, id);
      if (uiNotification13 == null) {
        break missingId;
      }

      id = R.id.ui_notification_confirm_btn;
      Button uiNotificationConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (uiNotificationConfirmBtn == null) {
        break missingId;
      }

      id = R.id.ui_notification_icon;
      ImageView uiNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiNotificationIcon == null) {
        break missingId;
      }

      id = R.id.ui_notification_warning_text;
      TextView uiNotificationWarningText = ViewBindings.findChildViewById(rootView, id);
      if (uiNotificationWarningText == null) {
        break missingId;
      }

      id = R.id.ui_progress;
      ProgressBar uiProgress = ViewBindings.findChildViewById(rootView, id);
      if (uiProgress == null) {
        break missingId;
      }

      id = R.id.ui_text_backspace;
      ImageView uiTextBackspace = ViewBindings.findChildViewById(rootView, id);
      if (uiTextBackspace == null) {
        break missingId;
      }

      id = R.id.ui_text_bar;
      ConstraintLayout uiTextBar = ViewBindings.findChildViewById(rootView, id);
      if (uiTextBar == null) {
        break missingId;
      }

      id = R.id.ui_text_edittext;
      EditText uiTextEdittext = ViewBindings.findChildViewById(rootView, id);
      if (uiTextEdittext == null) {
        break missingId;
      }

      id = R.id.ui_text_send;
      ImageView uiTextSend = ViewBindings.findChildViewById(rootView, id);
      if (uiTextSend == null) {
        break missingId;
      }

      id = R.id.ui_version;
      ConstraintLayout uiVersion = ViewBindings.findChildViewById(rootView, id);
      if (uiVersion == null) {
        break missingId;
      }

      id = R.id.ui_version_logo;
      ImageView uiVersionLogo = ViewBindings.findChildViewById(rootView, id);
      if (uiVersionLogo == null) {
        break missingId;
      }

      id = R.id.ui_version_logo1;
      ImageView uiVersionLogo1 = ViewBindings.findChildViewById(rootView, id);
      if (uiVersionLogo1 == null) {
        break missingId;
      }

      id = R.id.ui_version_txt;
      TextView uiVersionTxt = ViewBindings.findChildViewById(rootView, id);
      if (uiVersionTxt == null) {
        break missingId;
      }

      // The include is fetched as a plain View and then wrapped, so this check covers only the
      // include's own root; the views inside it are left to WatermarkBinding.bind.
      id = R.id.ui_watermark;
      View uiWatermark = ViewBindings.findChildViewById(rootView, id);
      if (uiWatermark == null) {
        break missingId;
      }
      WatermarkBinding binduiWatermark = WatermarkBinding.bind(uiWatermark);

      id = R.id.ui_webview;
      WebView uiWebview = ViewBindings.findChildViewById(rootView, id);
      if (uiWebview == null) {
        break missingId;
      }

      id = R.id.web_no_network_alert;
      View webNoNetworkAlert = ViewBindings.findChildViewById(rootView, id);
      if (webNoNetworkAlert == null) {
        break missingId;
      }
      // Wrapped the same way as the watermark include; the field keeps this binding, not the raw
      // view.
      NoNetworkAlertBinding bindwebNoNetworkAlert = NoNetworkAlertBinding.bind(webNoNetworkAlert);

      // The root is cast rather than looked up, because findChildViewById searches only below the
      // view it is given and would not match the root itself.
      ConstraintLayout webvivewConstraintlayout = (ConstraintLayout) rootView;

      // The root is cast a second time for the rootView field; both casts yield the same object.
      return new ActivityWebViewBinding((ConstraintLayout) rootView, uiCloseBar, uiCloseBarBack,
          uiCloseBarKeyboard, uiCloseBarRefresh, uiCloseBarShift, uiCloseBarTest, uiCloseBarTitle,
          uiCloseBtn, uiEditBar, uiInit, uiNotification13, uiNotificationConfirmBtn,
          uiNotificationIcon, uiNotificationWarningText, uiProgress, uiTextBackspace, uiTextBar,
          uiTextEdittext, uiTextSend, uiVersion, uiVersionLogo, uiVersionLogo1, uiVersionTxt,
          binduiWatermark, uiWebview, bindwebNoNetworkAlert, webvivewConstraintlayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than storing null, so no instance ever holds a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
