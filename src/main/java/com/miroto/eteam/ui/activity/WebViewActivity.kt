/*
 * Runs the app's web page and its pop-up web windows in one WebView, and is the native end of a
 * message bridge with that page. SendToWeb calls the page's receiveFromNative, or queues the call
 * until the page reports documentready. The page answers with JSON strings, and webResponse
 * dispatches them by eventName to dialogs, uploads, vibration, sound, tokens, server settings and
 * encrypted call signalling. Main mode checks the saved login, rebuilds AppConfig.url and
 * refreshes web resources; dialog mode, started with the showclose extra, adds a close bar and
 * clears cookies on exit. Picked or captured images pass through onActivityResult into SendPhoto,
 * which reports uploadresult to the page.
 */
package com.miroto.eteam.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.miroto.eteam.BuildConfig
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityWebViewBinding
import com.miroto.eteam.util.BottomNavigationBar
import com.miroto.eteam.util.CPCCheckHelper
import com.miroto.eteam.util.ImageHelper
import com.miroto.eteam.util.LocaleHelper
import com.miroto.eteam.util.SecurityHelper
import com.miroto.eteam.util.SoundHelper
import com.miroto.eteam.util.VibrationHelper
import com.miroto.eteam.util.WaterMark
import com.miroto.eteam.util.WebHelper
import com.miroto.eteam.util.to.ImageTO

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref

import org.json.JSONObject

import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.ui.activity.LoginActivity
import tw.com.dalvelio.appstore.ui.activity.base.BaseActivity
import tw.com.dalvelio.appstore.ui.dialog.DialogHelper
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper
import tw.com.dalvelio.appstore.util.NoticeHelper
import tw.com.dalvelio.appstore.util.PermissionHelper
import tw.com.dalvelio.appstore.util.ServerHelper
import tw.com.dalvelio.appstore.util.ZipHelper

/**
 * One instance is the main screen, and further instances of the same class are started for result
 * as pop-up windows. Each instance has its own flags and queue, while AppConfig holds what they
 * share: url, uid, empTO, serverHelper, the camera and call flags, and webViewActivity, which the
 * latest onCreate overwrites.
 */
class WebViewActivity : BaseActivity() {
    /** For Debug */
    val TAG = WebViewActivity::class.java.simpleName

    /**
     * Camera2 service fetched in onCreate. IsCameraAvailable reads its camera id list, so camera
     * checks work only after onCreate has run.
     */
    var mCamera: CameraManager? = null
    /**
     * View binding inflated in onCreate; every UI toggle in this class goes through it, so no
     * method that touches the UI may run before onCreate.
     */
    lateinit var binding: ActivityWebViewBinding
    lateinit var view: ConstraintLayout
    /**
     * Taken from the binding in onCreate before InitWeb. Almost every method dereferences it with
     * !!, which ties them to a created activity.
     */
    var webview: WebView? = null

    /**
     * Player used by the sound and PlayBusy events; the events pick one of its constants such as
     * RECEIVED or WARNING.
     */
    var sound = SoundHelper()


    /**
     * Window title taken from the title extra and shown in the close bar; getTitle_2 and setTitle
     * read and write it.
     */
    private var title = ""
    /**
     * True once the showclose extra is seen. It makes SendToWeb skip the queue, sends back presses
     * to web history and CloseDialog, shows the spinner during page loads, and makes onDestroy
     * wipe cookies.
     */
    var is_dialog = false
    /**
     * While true, onBackPressed ignores the back key entirely.
     */
    var is_photo = false
    /**
     * Number of confirm dialogs opened with a ++ and not yet answered; checkCloseDialog subtracts
     * one for each answer. It starts at zero, so it goes negative when checkCloseDialog runs with
     * no dialog pending.
     */
    var dialog_count = 0
    /**
     * Set by the closedialog event. Together with dialog_count below zero it makes
     * checkCloseDialog open the close confirmation.
     */
    var is_close = false
    /**
     * Set when the needkeyboard extra is true; that is also when the keyboard, text bar and shift
     * buttons get their listeners.
     */
    var is_keyboard = false
    /**
     * Guard for OpenDialog, OpenTitleDialog and OpenMicDialog: while true, new pop-up requests are
     * ignored. onActivityResult clears it for request codes 666 and 667.
     */
    var is_opendialog = false
    /**
     * Guard for the close bar's shift button, so a second tap does not start another camera
     * request. It is cleared by the REQUEST_CAMERA_GET result or when the failure alert is
     * dismissed.
     */
    var is_openCamera = false
    var data = ""
    /**
     * Last decrypted call-signalling JSON. Worker threads started by the VoiceCall and SipCall
     * events write it.
     */
    var voipInfo = ""
    /**
     * Permission set for calls. checkVoIPPermission checks and requests it, and the album path on
     * older systems also requests it.
     */
    var permissions: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)
    var alertMsg = ""
    /**
     * chatid of the current upload key. selectImage only overwrites it when the key has one, so
     * after a key without chatid it keeps the previous value.
     */
    var chatId = ""

    /**
     * Calls made before the page was ready, in arrival order. They are replayed and cleared when
     * the documentready event comes in.
     */
    var sendtoweblist = ArrayList<sendtowebclass>()
    /**
     * Only the documentready or documentreadly event sets this; until then SendToWeb queues calls
     * in the main window.
     */
    var is_ready = false

    /**
     * Reset to false by each uploadfile event before the picker result arrives.
     */
    var isCancelUpload = false

    /**
     * Copy of the onCreate bundle; null on a fresh start.
     */
    var SavedInstanceState: Bundle? = null
    /**
     * super is not called, so the back key never closes the screen by itself. Main mode forwards
     * it to the page as the back message and lets the page decide. Dialog mode walks web history
     * first and asks to close only when there is none.
     */
    override fun onBackPressed() {
        if (!is_photo) {
            //來自dialog的Webview
            if (is_dialog) {
                if (webview!!.canGoBack()) {
                    webview!!.goBack()
                } else {
                    CloseDialog();
                }
            } else {
                SendToWeb("back", "")
            }

        }
    }

    /**
     * Asks for confirmation and finishes only when the positive button is chosen; a negative
     * answer leaves the screen as it is.
     */
    private fun confirmExit() {
        DialogHelper.confirm(
            this, android.R.drawable.ic_dialog_alert, getString(R.string.app_exit), getString(
                R.string.exit_confirm
            ), getString(R.string.YES), getString(R.string.NO)
        ) { isPositive, value ->

            if (isPositive) {
                finish()
            }

        }
    }

    /**
     * Fills AppConfig.uid from the content resolver. onCreate calls this before checkLoginStatus
     * compares the stored uuid and before the FCM token upload dereferences uid.
     */
    private fun getAppUid() {
        AppConfig.uid = CoreBLL.getUid(this.contentResolver);
    }

    /**
     * Runs CoreBLL.device on a plain thread so the UI thread is not blocked. Only a failure is
     * reported, with toastMessage and the result text.
     */
    private fun updateDeviceUUID() {
        Thread {
            CoreBLL.device { isPositive, result ->
                if (!isPositive) {
                    toastMessage(result.toString())
                }
            }
        }.start()
    }

    /**
     * Push payload waiting for the page. onResume sends it as pushnotification and then empties
     * it, so each payload is delivered once.
     */
    private var PrepareOpenChatRoomData: String = ""

    fun getPrepareOpenChatRoomData(): String {
        return PrepareOpenChatRoomData
    }

    fun setPrepareOpenChatRoomData(prepareOpenChatRoomData: String) {
        PrepareOpenChatRoomData = prepareOpenChatRoomData
    }

    /**
     * Logs the old value, then replaces it; a second call before onResume drops the first payload.
     */
    fun PrepareOpenChatRoom(data: String) {
        Log.d(TAG, "PrepareOpenChatRoomData = $PrepareOpenChatRoomData")
        PrepareOpenChatRoomData = data
    }

    /**
     * Wraps the base context with LocaleHelper before super stores it, so every resource lookup in
     * this screen uses the chosen locale.
     */
    override fun attachBaseContext(base: Context) {
        Log.d(TAG, "attachBaseContext")
        val context = LocaleHelper.onAttach(base)
        super.attachBaseContext(context)
    }

    /**
     * Order matters: the layout and WebView come first, then InitWeb before any loadUrl, then the
     * intent extras pick the mode, then main-mode login and token work. The permission launcher is
     * registered last, still inside onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.SavedInstanceState = savedInstanceState
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        view = binding.root
        setContentView(view)

        Log.d(TAG, "start up");
        // Every new instance, the pop-up windows included, replaces this shared reference with
        // itself.
        AppConfig.webViewActivity = this

        // FLAG_SECURE also blanks this window in the recent-apps preview, not only in screenshots.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE) //Prevent screenshot

        // The returned value is not used here; the same check is repeated below before the bottom
        // bar is adjusted.
        BottomNavigationBar().checkDeviceHasNavigationBar(this)

        binding.uiVersionTxt.text = AppConfig.AppVersion

        mCamera = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        webview = binding.uiWebview
        // Sets the no-network banner from the current connection and registers the network
        // callback. onDestroy unregisters it with false, so the two calls come as a pair.
        checkNetworkState(true)
        // Must run before the first loadUrl so that JavaScript, storage and the custom clients
        // apply to the first page.
        InitWeb()

        val bundle: Bundle? = intent.extras

        if (BottomNavigationBar().checkDeviceHasNavigationBar(this)) {
            val bottomNavigationBar = BottomNavigationBar()
            bottomNavigationBar.assistActivity(binding.webvivewConstraintlayout)
        }

        if (bundle != null) {
            // finish only schedules the close; the rest of onCreate still runs with this bundle.
            if (bundle.containsKey("finish")) {
                finish()
            }

            //Dialog模式:網頁模式載入
            if (bundle.containsKey("url")) {
                // Only a fresh start loads the URL; after a recreation nothing is loaded here.
                if (savedInstanceState == null) {
                    if (bundle.containsKey("url")) {
                        webview!!.loadUrl(bundle.getString("url")!!)
                    }
                }
            } else {
                if (savedInstanceState == null) {
                    // Main mode with extras but no url falls back to AppConfig.url as it stands
                    // now. checkLoginStatus, which rebuilds AppConfig.url, runs further down, so
                    // this loads the earlier value.
                    if (AppConfig.url != null) {
                        webview!!.loadUrl(AppConfig.url!!)
                    }
                }
            }
            //推播資料
            if (bundle.containsKey("data")) {
                // The data extra is either a JSON object with a payload field, and then only that
                // field is sent, or any other string, which is sent whole. The page is not ready
                // yet, so SendToWeb queues it; text that is not JSON at all ends in the catch.
                try {
                    val json = JSONObject(bundle.getString("data"))
                    if (json.has("payload")) {
                        Log.d(
                            TAG, "bundle data payload = " + JSONObject(
                                bundle.getString("data")
                            ).getString("payload")
                        )

                        val payload = JSONObject(bundle.getString("data")).getString("payload")
                        SendToWeb("pushnotification", payload)
                    } else {
                        Log.d(
                            TAG,
                            "bundle data = " + bundle.getString("data")
                        )

                        val payload = bundle.getString("data")!!
                        SendToWeb("pushnotification", payload)
                    }


                } catch (ex: Exception) {
                    Log.d(TAG, "bundle data error: " + ex.message)
                }
            }
            //顯示標題、呼叫等UI
            if (bundle.containsKey("showclose")) {
                // showclose switches this instance to dialog mode. Full-sensor orientation lets
                // the pop-up rotate, and onConfigurationChanged hides the close bar in landscape.
                is_dialog = true

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                binding.uiCloseBar.visibility = View.VISIBLE
                binding.uiCloseBtn.setOnClickListener { CloseDialog() }
                binding.uiCloseBarBack.setOnClickListener { webview!!.goBack() }
                binding.uiCloseBarRefresh.setOnClickListener { webview!!.reload() }
            }
            if (bundle.containsKey("title")) {
                binding.uiCloseBarTitle.visibility = View.VISIBLE
                title = bundle.getString("title")!!
                binding.uiCloseBarTitle.text = title;
            }
            if (bundle.containsKey("needkeyboard")) {
                if (bundle.getBoolean("needkeyboard")) {
                    // Keyboard mode: the keyboard button toggles its activated state, which shows
                    // the soft keyboard and the native text bar or hides both again.
                    is_keyboard = true
                    binding.uiCloseBarKeyboard.visibility = View.VISIBLE
                    binding.uiCloseBarKeyboard.setOnClickListener { view1 ->
                        view1.isActivated = !view1.isActivated
                        if (view1.isActivated) {
                            showSoftKeyboard(webview!!)

                            binding.uiTextBar.visibility = View.VISIBLE
                            binding.uiTextEdittext.requestFocus()
                            binding.uiTextEdittext.requestLayout()
                            binding.uiTextEdittext.callOnClick()


                        } else {
                            hideSoftkeyboard(webview!!)
                            webview!!.callOnClick()
                            binding.uiTextBar.visibility = View.GONE


                        }
                    }
                    // The shift button opens the camera on a plain thread. CameraControl(true)
                    // asks for the camera; on success a main-thread coroutine waits for a usable
                    // camera and then starts CameraActivity.
                    binding.uiCloseBarShift.setOnClickListener { Thread {
                        if (!is_openCamera) {
                            is_openCamera = true
                            val intentCamera = Intent(
                                this@WebViewActivity, CameraActivity::class.java
                            )

                            // The two branches differ only in the spinner: above Android 10 it is
                            // shown before CameraControl runs; on older systems the coroutine
                            // hides it on entry and again after the wait.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                runOnUiThread {
                                    binding.uiProgress.visibility = View.VISIBLE
                                }
                                CoreBLL.CameraControl(true) { isPositive, result, msg ->
                                    if (isPositive) {
                                        CoroutineScope(Dispatchers.Main).launch {

                                            // delay suspends instead of blocking the main thread.
                                            // The loop ends only once IsCameraAvailable returns
                                            // true, meaning camera permission and at least one
                                            // camera id.
                                            while (!IsCameraAvailable()) {
                                                delay(300)
                                            }
                                            binding.uiProgress.visibility = View.GONE

                                            Log.d(TAG, "Camera Permission Granted")
                                            // The apply flag is cleared before the camera screen
                                            // opens. Opening it pauses this activity, and onPause
                                            // would otherwise send CameraControl(false).
                                            AppConfig.set_apply_camera(false)
                                            this@WebViewActivity.startActivityForResult(
                                                intentCamera, REQUEST_CAMERA_GET
                                            )
                                        }
                                    } else {
                                        runOnUiThread {
                                            binding.uiProgress.visibility = View.GONE
                                            // A failure shows the message from CameraControl; only
                                            // dismissing that alert re-enables the shift button.
                                            DialogHelper.alert(
                                                this@WebViewActivity,
                                                android.R.drawable.ic_dialog_alert,
                                                getString(R.string.notice),
                                                msg.toString(),
                                                getString(R.string.YES)
                                            ) { isPositive2, value ->
                                                is_openCamera = false
                                            }
                                        }
                                    }
                                }
                            }else {
                                CoreBLL.CameraControl(true) { isPositive, result, msg ->
                                    if (isPositive) {
                                        CoroutineScope(Dispatchers.Main).launch {
                                            binding.uiProgress.visibility = View.GONE
                                            while (!IsCameraAvailable()) {
                                                delay(300)
                                            }
                                            binding.uiProgress.visibility = View.GONE

                                            Log.d(TAG, "Camera Permission Granted")
                                            AppConfig.set_apply_camera(false)
                                            this@WebViewActivity.startActivityForResult(
                                                intentCamera, REQUEST_CAMERA_GET
                                            )
                                        }
                                    } else {
                                        runOnUiThread {
                                            binding.uiProgress.visibility = View.GONE
                                            DialogHelper.alert(
                                                this@WebViewActivity,
                                                android.R.drawable.ic_dialog_alert,
                                                getString(R.string.notice),
                                                msg.toString(),
                                                getString(R.string.YES)
                                            ) { isPositive2, value ->
                                                is_openCamera = false
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }.start() }
                    // Sends the typed text to the page as pastetordp, then empties the field for
                    // the next entry.
                    binding.uiTextSend.setOnClickListener {
                        var text = binding.uiTextEdittext.text.toString()
                        Log.d(TAG, "Send Edittext: $text")
                        this@WebViewActivity.SendToWeb("pastetordp", text)
                        binding.uiTextEdittext.text.clear()

                    }
                    // Deletes locally when the text field has focus, and otherwise asks the page
                    // to delete with backspacetordp.
                    binding.uiTextBackspace.setOnClickListener {
                        if (binding.uiTextEdittext.isFocused) {
                            // A synthetic KEYCODE_DEL press makes the EditText delete as the
                            // keyboard's delete key would.
                            binding.uiTextEdittext.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            binding.uiTextEdittext.requestFocus()
                        } else {
                            SendToWeb("backspacetordp", "")
                        }
                    }
                }
            }
            bundle.containsKey("mic")


        } else {
            Log.d(TAG, "load url = " + AppConfig.url)
            if (savedInstanceState == null) {
                if (AppConfig.url != null) {
                    webview!!.loadUrl(AppConfig.url!!)
                }
            }
        }

        // Main-mode start-up. getAppUid must come before the login check, which compares the
        // stored uuid with AppConfig.uid, and before the token upload, which dereferences uid.
        if (!is_dialog) {
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview!!, true);
            Log.d(TAG, "cookie = " + CookieManager.getInstance().hasCookies())

            getAppUid()

            Log.d(TAG, BuildConfig.BUILD_TYPE)
            // The build type picks the login flow: builds whose type contains vendor use
            // VendorLoginActivity and skip the app-lock check.
            if (BuildConfig.BUILD_TYPE.contains("vendor")) {
                checkVendorLoginStatus()
            } else {
                checkLoginStatus()
            }
            updateDeviceUUID()


            Log.d(TAG, "FCM Token exists = " + (AppConfig.fcmToken != null))
            // The FCM token is uploaded on a plain thread; only a failure is reported, as a long
            // Snackbar on the main thread.
            if (AppConfig.fcmToken != null) {
                Thread {
                    CoreBLL.token(AppConfig.uid!!, "FCM", AppConfig.fcmToken!!) { isPositive, value ->
                        if (!isPositive) {
                            runOnUiThread {
                                Snackbar.make(
                                    this@WebViewActivity.findViewById<View>(R.id.webvivew_constraintlayout),
                                    value.toString(),
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }.start()
            }


            try {
                // Example: a user agent token Chrome/62.0.3202.84 gives 62, which is below 63, so
                // the update prompt appears. When no Chrome token exists the empty string makes
                // toInt throw, and the catch only logs.
                if (getWebviewChromeVersion().toInt() < 63) {
                    // Counted before the dialog is shown; the dialog's answer calls
                    // checkCloseDialog, which subtracts it again.
                    dialog_count++
                    DialogHelper.confirm(this,
                        android.R.drawable.ic_dialog_alert,
                        getString(R.string.notice),
                        getString(R.string.chrome_version_need_to_update),
                        getString(R.string.YES)) { isPositive, value ->
                        checkCloseDialog()

                        if (isPositive) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=com.google.android.webview")
                                )
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                Log.d(TAG, "check chrome version error = " + ex.message)
            }

        } else {
            //dialog cookie

            WaterMark().WaterMark(this, binding.uiWatermark)
            // Dialog-mode set-up: shows the watermark and close bar, and hides the start-up and
            // version panels used by main mode.
            binding.uiWatermark.root.visibility = View.VISIBLE
            binding.uiInit.visibility = View.GONE
            binding.uiVersion.visibility = View.GONE
            binding.uiCloseBar.visibility = View.VISIBLE
            // Pinch zoom works, but the on-screen zoom buttons stay hidden.
            webview!!.settings.builtInZoomControls = true
            webview!!.settings.displayZoomControls = false
            webview!!.isLongClickable = false
            webview!!.settings.loadWithOverviewMode = true //打開時將頁面縮放適應屏幕
            // Together with loadWithOverviewMode, this makes the page lay out on a wide viewport
            // and start zoomed out to fit the screen.
            webview!!.settings.useWideViewPort = true

            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview!!, true);
            Log.d(TAG, "dialog cookie = " + CookieManager.getInstance().hasCookies())
            webview!!.settings.javaScriptEnabled = true
            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            webview!!.setOnLongClickListener { v: View? ->
                Log.d(TAG, "Long Press")
                true
            }
            // The spinner stays up until onPageFinished hides it in dialog mode.
            binding.uiProgress.visibility = View.VISIBLE

        }
        // AndroidX requires launchers to be registered before the activity starts, so this happens
        // in onCreate. Granting image access leads straight to Selectalbum.
        selectResult =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean? ->
                if (isGranted!!) {
                    Selectalbum()
                }
            }
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older systems skip
        // the banner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotification()

        }


    }

    // fortest
    fun fortest() {
        // Logs version, time, user agent, build type, dark mode and server settings for diagnosis,
        // then starts a background coroutine that only logs around a 3-second delay.
        Log.d(TAG, "Fortest Start")
        Log.d(TAG, "AppVersion = " + AppConfig.AppVersion)
        Log.d(TAG, "Unix Time = " + System.currentTimeMillis())
        Log.d(TAG, "webview version = " + webview!!.settings.userAgentString)
        Log.d(TAG, "Debug mode = " + BuildConfig.BUILD_TYPE.contains("debug"))

        // uiMode is masked with UI_MODE_NIGHT_MASK so that only the night bits decide the label.
        val mode = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> "MODE_NIGHT_NO"
            Configuration.UI_MODE_NIGHT_YES -> "MODE_NIGHT_YES"
            else -> "no mode"
        }
        Log.d(TAG, "dark mode is = $mode")

        Log.d(TAG, "web url = " + AppConfig.serverHelper?.serverUrl)
        Log.d(TAG, "voip broker = " + AppConfig.serverHelper?.voipBorker)

        /** Webview Broadcast Test */
        val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                Log.d(TAG, "BroadcastReceiver 1 is start")
                Log.d(TAG, "Broadcast intent : " + intent.action)
            }
        }

        val broadcastReceiver2: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                Log.d(TAG, "BroadcastReceiver 2 is start")
                Log.d(TAG, "Broadcast intent : " + intent.action)
            }
        }

        Log.d(TAG, "CoroutineScope start")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            Log.d(TAG, "Corotime start at = " + System.currentTimeMillis())
            delay(3000)
            Log.d(TAG, "Corotime end at = " + System.currentTimeMillis())
        }.start()

        Log.d(TAG, "Fortest end")
    }

    lateinit var notificationRequestLauncher: ActivityResultLauncher<String>
    /**
     * Shows a banner asking for notification permission when it is missing. Its button launches
     * the system request, and either answer hides the banner. The denied path also shows a short
     * toast.
     */
    fun checkNotification() {
        // registerForActivityResult runs on every call, so this method has to stay limited to
        // onCreate, before the activity starts.
        notificationRequestLauncher =  registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it){
                this.runOnUiThread {
                    binding.uiNotification13.visibility = View.GONE }
            }else{
                this.runOnUiThread {
                    Toast.makeText(this,"未允許推播通知",Toast.LENGTH_SHORT).show()
                    binding.uiNotification13.visibility = View.GONE
                }
            }
        }

        // Permission already granted: the banner is hidden and no request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
            this.runOnUiThread {
                binding.uiNotification13.visibility = View.GONE }
        }else {
            this.runOnUiThread {
                binding.uiNotification13.visibility = View.VISIBLE
                binding.uiNotificationConfirmBtn.setOnClickListener { notificationRequestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }
            }
        }



    }



    /**
     * Runs only for configuration changes this activity handles itself. In dialog mode the close
     * bar shows in portrait and hides in landscape; main mode only logs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d(TAG, newConfig.toString())
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (is_dialog) {
                    runOnUiThread {
                        binding.uiCloseBar.visibility = View.VISIBLE
                    }
                }
                // Code for portrait mode
                Log.d(TAG, "change to portrait")
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Code for landscape mode
                if (is_dialog) {
                    runOnUiThread {
                        binding.uiCloseBar.visibility = View.GONE
                    }
                }

                Log.d(TAG, "change to landscape")
            }
        }
        super.onConfigurationChanged(newConfig)

    }

    /**
     * A launch that reaches an existing instance brings push data here instead of to onCreate. It
     * is handled the same way, as the payload field or the whole string. The activity's intent is
     * not replaced, so later reads of intent.extras still see the first launch.
     */
    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "onNewIntent")
        if (intent != null) {
            try {
                val extras = intent.extras
                if (extras != null && extras.containsKey("data")) {
                    try {
                        val json = JSONObject(extras.getString("data"))
                        if (json.has("payload")) {
                            Log.d(
                                TAG, "bundle data payload = " + JSONObject(
                                    extras.getString("data")
                                ).getString("payload")
                            )

                            val payload = JSONObject(
                                extras.getString("data")
                            ).getString("payload")

                            SendToWeb("pushnotification", payload)
                        } else {
                            Log.d(
                                TAG,
                                "bundle data = " + extras.getString("data")
                            )


                            val payload = extras.getString("data")!!

                            SendToWeb("pushnotification", payload)
                        }
                    } catch (ex: Exception) {
                        Log.d(TAG, "bundle data error: " + ex.message)
                    }


                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        super.onNewIntent(intent)
    }

    //初始化Webview
    fun InitWeb() {
        // JavaScript must be on for receiveFromNative calls and for the page to report events
        // back.
        webview!!.settings.javaScriptEnabled = true

        /** 改變Mix Content設定 */
        webview!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        //啟用Webview Local Storage
        webview!!.settings.domStorageEnabled = true
        // Content access lets the page load content: URIs, and file access lets it load file: URLs
        // from app storage.
        webview!!.settings.allowContentAccess = true
        webview!!.settings.allowFileAccess = true

        //Debug連接: debuggable builds only
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        //客製化Webclient
        webview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel://")) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                } else {
                    Log.d(TAG, "webviewclient load url = $url")
                    view.loadUrl(url)
                }
                return true
            }

            // In dialog mode, a spinner covers each page load from start to finish.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d(TAG, "Page start url = $url")
                if (is_dialog) {
                    binding.uiProgress.visibility = View.VISIBLE
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                val cookies: String? = CookieManager.getInstance().getCookie(url)
                Log.d(TAG, "Page finished url = $url")
                if (is_dialog) {
                    binding.uiProgress.visibility = View.GONE
                }
                super.onPageFinished(view, url)
            }


        }
        webview!!.webChromeClient = object : WebChromeClient() {
            // The result is cancelled at once, so the page's alert() returns without waiting. The
            // message goes to JsAlertThread, and an exception there is only logged.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                try {
                    JsAlertThread(this@WebViewActivity, message).start()
                } catch (ex: Exception) {
                    Log.d(TAG, "Js Alert ex = " + ex.message)
                }

                result.cancel()
                return true
            }

            // Only the app's own pages (the one this screen was opened for, or the web server) get
            // camera or microphone, and only what the app itself has been granted.
            override fun onPermissionRequest(request: PermissionRequest?) {
                this@WebViewActivity.runOnUiThread {
                    // The request is accepted only from the screen's own url extra, or
                    // AppConfig.url when that is absent, or the server URL. Scheme and authority
                    // must both match. Example: an https page on the same host and port as
                    // serverUrl passes; the same host over http does not.
                    val own = listOfNotNull(intent.extras?.getString("url") ?: AppConfig.url, AppConfig.serverHelper?.serverUrl)
                        .map { Uri.parse(it) }.any { it.scheme == request?.origin?.scheme && it.authority.orEmpty() == request?.origin?.authority.orEmpty() }
                    // Only camera and microphone requests are kept, and only those the app holds
                    // itself. Example: a page asks for video and audio while only RECORD_AUDIO is
                    // granted, so audio alone is granted. Any other resource type is always
                    // dropped.
                    val held = request?.resources.orEmpty().filter {
                        (it == PermissionRequest.RESOURCE_VIDEO_CAPTURE && PermissionHelper.Static.hasPermissions(this@WebViewActivity, Manifest.permission.CAMERA)) ||
                            (it == PermissionRequest.RESOURCE_AUDIO_CAPTURE && PermissionHelper.Static.hasPermissions(this@WebViewActivity, Manifest.permission.RECORD_AUDIO))
                    }
                    // If the origin is foreign or nothing is left after filtering, the whole
                    // request is denied.
                    if (own && held.isNotEmpty()) request?.grant(held.toTypedArray()) else request?.deny()
                }
            }

            // Returning true tells the WebView to wait; the page's confirm() then returns true or
            // false when the native dialog's button calls confirm or cancel.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                DialogHelper.confirm(this@WebViewActivity,
                    getDrawable(android.R.drawable.ic_dialog_alert),
                    getString(R.string.notice),
                    message!!,
                    getString(R.string.YES),
                    getString(R.string.NO)) { isPositive, value ->
                    if (isPositive) {
                        result?.confirm()
                    } else {
                        result?.cancel()
                    }
                }
                Log.d(TAG, "JS Confirm message = $message")
                return true
            }
        }


    }


    //Release Webview
    override fun onDestroy() {
        // Tear-down: unregisters the network callback registered in onCreate, wipes cache and
        // history, and clears the shared call flag.
        Log.d(TAG, "onDestroy")
        checkNetworkState(false)
        webview!!.clearCache(true)
        webview!!.clearHistory()
        AppConfig.set_Call(false)
        if (is_dialog) {
            Log.d(TAG, "dialog onDestroy clean cookies")
            // CookieManager is one instance for the whole process, so closing a pop-up window
            // removes cookies for every WebView in the app. flush writes that to storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }

    /**
     * On each return to the screen, the page gets resume (queued if it is not ready), then any
     * waiting push payload. After that the PIN screen opens if app lock and authentication are
     * both on.
     */
    override fun onResume() {
        super.onResume()
        AppConfig.setLifestatus(AppConfig.Static.AppLifeStatus.WebViewOnResume)
        Log.d(
            TAG,
            "onResume, lock = " + AppConfig.app_lock + " , isAuthen ＝ " + AppConfig.isAuthentication
        )

        try {
            SendToWeb("resume", "")
            if (PrepareOpenChatRoomData != "") {
                Log.d(TAG, "on Resume PrepareOpenChatRoomData = $PrepareOpenChatRoomData")
                SendToWeb("pushnotification", PrepareOpenChatRoomData)
                PrepareOpenChatRoomData = ""
            }
        } catch (ex: java.lang.Exception) {
            Log.d(TAG, ex.toString())
        }

        //確認輸入密碼
        if (AppConfig.app_lock && AppConfig.isAuthentication) {
            val intent = Intent().setClass(
                this, Authentication::class.java
            )
            intent.putExtra("AUTHENTICATION_STATE", AppConfig.AUTHENTICATION_ENABLE)
            startActivityForResult(intent, 100)
        }


    }

    /**
     * One queued bridge call. Both fields are set from non-null arguments, which is what the
     * replay's !! relies on.
     */
    class sendtowebclass(method: String, data: String) {
        var method: String? = method
        var data: String? = data
    }

    /**
     * If this screen had asked for the camera, it releases it on a background thread when leaving,
     * and clears the flag so the release happens once.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        AppConfig.setLifestatus(AppConfig.Static.AppLifeStatus.WebViewOnPause)
        try {
            Thread {
                if (AppConfig.is_apply_camera) {
                    CoreBLL.CameraControl(false) { isPositive, result, msg ->
                        Log.d(TAG, "onPause close camera")
                    }
                    AppConfig.set_apply_camera(false)
                }
            }.start()
        } catch (ex: java.lang.Exception) {
            Log.d(TAG, "onPause error : " + ex.message)
        }
        super.onPause()
    }

    /**
     * Only logs whether the broadcast reports no connectivity, along with AppConfig.hasNetwork; it
     * changes no state.
     */
    var networkBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (intent!!.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    Log.d(TAG, "has no network")
                    Log.d(TAG, AppConfig.hasNetwork.toString())
                } else {
                    Log.d(TAG, "has network")
                    Log.d(TAG, AppConfig.hasNetwork.toString())
                }


            } catch (ex: java.lang.Exception) {
                Log.d(TAG, "networkBroadcastReceiver Error = " + ex.message)
            }
        }
    }

    /**
     * Request codes shared by startActivityForResult and onActivityResult; the shift button and
     * the camera pick both use REQUEST_CAMERA_GET.
     */
    val REQUEST_IMAGE_GET = 989
    val REQUEST_CAMERA_GET = 979

    /** 呼叫網頁端 receiveFromNative，網頁未就緒時先暫存 */
    fun SendToWeb(method: String, data: String) {
        Log.d(TAG, "isready = $is_ready , method = $method")
        try {
            // Only the main window queues. Pop-up windows call the page at once, even before it
            // has reported ready.
            if (!is_ready && !is_dialog) {
                sendtoweblist.add(sendtowebclass(method, data))
            } else {
                // WebView methods must run on the UI thread, and callers here include worker
                // threads such as call signalling and upload callbacks. Example: method back with
                // empty data runs receiveFromNative("back","");
                runOnUiThread {
                    webview!!.evaluateJavascript(
                        "receiveFromNative(" + toJsStringLiteral(method) + "," + toJsStringLiteral(data) + ");", null
                    )
                }
            }
        } catch (ex: Exception) {
            Log.d(TAG, "SendToWeb Error = " + ex.message)
        }
    }

    /**
     * JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
     * control characters. U+2028 and U+2029 end lines in older JavaScript string literals, so they
     * are escaped as well. Example: a"b becomes "a\"b".
     */
    private fun toJsStringLiteral(value: String): String {
        return JSONObject.quote(value)
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }

    /**
     * Entry point for page events. The JSON must have eventName, and most branches read a data
     * field. A missing key or bad JSON lands in the catch, which shows the raw text in a confirm
     * dialog. Names that match no branch are only logged.
     */
    fun webResponse(jsonString: String) {
        try {
            val `object` = JSONObject(jsonString)
            // JSONObject.get throws when eventName is missing, which sends the message to the
            // error dialog below.
            val eventname = `object`["eventName"]


            // opendialog carries the URL as plain data; opentitledialog and x carry a JSON object
            // as data.
            if (eventname == "opendialog") {
                OpenDialog(`object`["data"].toString());
            } else if (eventname == "opentitledialog") {

                OpenTitleDialog(JSONObject(`object`["data"].toString()));
            } else if (eventname == "x") {

                OpenMicDialog(JSONObject(`object`["data"].toString()));
            } else if (eventname == "closedialog") {
                // The window closes only through checkCloseDialog, so a close request waits until
                // the confirm dialogs already on screen are answered.
                is_close = true
                checkCloseDialog();


            } else if (eventname == "logout") {
                logout()
            } else if (eventname == "uploadfile") {


                // The key is kept in upload_key because SendPhoto sends it with the file and
                // echoes it back in uploadresult. Vendor builds go straight to the album; others
                // offer camera or album.
                upload_key = `object`.getJSONObject("data");
                if (BuildConfig.BUILD_TYPE.contains("vendor")) {
                    vendorSelectImage(upload_key)
                } else {
                    selectImage(upload_key);
                }
                isCancelUpload = false;


            } else if (eventname == "vibrate") {
                // Example: light gives timings [10, 50] with amplitude 100, medium [10, 100] with
                // amplitude -1, heavy [10, 300] with 255. Any other value leaves [0, 0] and -1.
                val timings = LongArray(2)
                var amplitude = -1
                when (`object`["data"].toString()) {
                    "light" -> {
                        timings[0] = 10 //off
                        timings[1] = 50 //on
                        amplitude = 100
                    }
                    "medium" -> {
                        timings[0] = 10 //off
                        timings[1] = 100 //on
                    }
                    "heavy" -> {
                        timings[0] = 10 //off
                        timings[1] = 300 //on
                        amplitude = 255
                    }
                }

                runOnUiThread { VibrationHelper.Vibrator(timings, amplitude, -1) }
            } else if (eventname == "sound") {
                // Values other than the five listed play nothing.
                when (`object`["data"].toString()) {
                    "received" -> sound!!.play(sound.RECEIVED)
                    "important" -> sound!!.play(sound.IMPORTANT)
                    "alarm" -> sound!!.play(sound.ALARM)
                    "confirm" -> sound!!.play(sound.CONFIRM)
                    "warning" -> sound!!.play(sound.WARNING)
                }
            } else if (eventname == "tel") {
                // tel events are ignored
            } else if (eventname == "newmessage") {
                // New messages always use the same pattern as medium: 10 then 100, amplitude -1.
                val timings = LongArray(2)
                val amplitude = -1
                timings[0] = 10 //off
                timings[1] = 100
                runOnUiThread { VibrationHelper.Vibrator(timings, amplitude, -1) }
            } else if (eventname == "openurl") {
                var url: String = `object`.getString("data")
                url = url.trim()
                if (!url!!.startsWith("http")) {
                    url = "http://$url"
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else if (eventname == "exitapp") {
                try {

                    finish()


                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "ExitApp error : " + ex.message)
                }
            } else if (eventname == "documentreadly" || eventname == "documentready") {
                // is_ready is set before the replay, so each replayed SendToWeb goes straight to
                // the page. Otherwise it would be added back to the list being walked.
                is_ready = true
                Log.d(TAG, "sendtoweblist count = " + sendtoweblist.size)
                for (item in sendtoweblist) {
                    SendToWeb(item.method!!, item.data!!)
                }
                sendtoweblist.clear()
                // The version panel is hidden once the page reports ready.
                runOnUiThread { binding.uiVersion.visibility = View.GONE }


            } else if (eventname == "resetpin") {
                // Opens the Authentication screen in reset mode; its result comes back with
                // request code 100.
                val mIntent =
                    Intent().setClass(this, Authentication::class.java)
                mIntent.putExtra("AUTHENTICATION_STATE", AppConfig.AUTHENTICATION_RESET)
                startActivityForResult(mIntent, 100)
            } else if (eventname == "enablepin") {
                try {
                    // Rewrites isAuthentication in the stored login JSON. commit writes
                    // synchronously, so the next checkLoginStatus sees it. A missing login entry
                    // makes JSONObject fail, and the catch only logs.
                    val sp = getSharedPreferences("login", MODE_PRIVATE)

                    var json = JSONObject(sp.getString("login", ""))
                    json.remove("isAuthentication")
                    json.put("isAuthentication", true)
                    sp.edit().putString("login", json.toString()).commit()
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "enablepin error : " + ex.message)
                }
            } else if (eventname == "disablepin") {
                try {
                    // Beyond the stored flag, this also deletes the authentication file and clears
                    // AppConfig.isAuthentication, so app lock stops asking for a PIN at once.
                    val sp = getSharedPreferences("login", MODE_PRIVATE)
                    var json = JSONObject(sp.getString("login", ""))
                    json.remove("isAuthentication")
                    json.put("isAuthentication", false)
                    sp.edit().putString("login", json.toString()).commit()

                    FileHelper.Static.deleteRelativeFile(AppConfig.authencationFile)
                    AppConfig.isAuthentication = false
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "disablepin error : " + ex.message)
                }
            } else if (eventname == "GetToken") {
                // Replies with the tokens of the logged-in employee and the device uid as
                // ApiToken. When empTO is null the !! throws, and the catch only logs, so the page
                // gets no reply.
                try {
                    val tokenResRootObj = JSONObject()
                    tokenResRootObj.put("refreshToken", AppConfig.empTO!!.refreshToken)
                    tokenResRootObj.put("apiToken", AppConfig.empTO!!.apiToken)
                    tokenResRootObj.put("uuid", AppConfig.uid)
                    SendToWeb("ApiToken", tokenResRootObj.toString())
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "GetToken error = " + ex.message)
                }
            } else if (eventname == "SetToken") { //data["{\"refreshToken\":\"12345\",\"apiToken\":\"789\"}"]
                // data here is a JSON string, not an object, so it is parsed a second time to read
                // each token. Both tokens must be present, or getString throws and nothing is
                // saved.
                val jointInfoResRootObj = JSONObject(jsonString)
                try {
                    val sp = getSharedPreferences("login", MODE_PRIVATE)
                    val json = JSONObject(sp.getString("login", ""))
                    json.remove("refreshToken")
                    json.put(
                        "refreshToken", JSONObject(
                            jointInfoResRootObj.getString("data")
                        ).getString("refreshToken")
                    )
                    json.remove("apiToken")
                    json.put(
                        "apiToken", JSONObject(
                            jointInfoResRootObj.getString("data")
                        ).getString("apiToken")
                    )
                    sp.edit().putString("login", json.toString()).commit()
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "SetToken error : " + ex.message)
                }
            } else if (eventname == "GetAccountInfo") {
                // Key built from the first two and last two characters of the uid plus a fixed
                // suffix. Example: uid a1b2c3d4 gives a1, then d4, then the suffix. A uid shorter
                // than two characters makes the indexing throw, which ends in the error dialog.
                val uid = AppConfig.uid
                val length = uid!!.length
                val charArray = uid!!.toCharArray()
                val AES_KEY = "" + charArray[0] + charArray[1] + charArray[length - 2] + charArray[length - 1] + "5795"
                val encryptHelper = SecurityHelper()
                val decryptHelper = SecurityHelper()
                // The stored account info is decrypted, given &T= with the current Unix time in
                // seconds, and encrypted again, so each reply carries a fresh time stamp.
                val aes = decryptHelper.decrypteTeam(AppConfig.empTO!!.accountinfo, AES_KEY)
                val now = System.currentTimeMillis() / 1000
                val encryptParam: String = encryptHelper.encryptPteamUSR("$aes&T=$now", AES_KEY)
                val idHelper = SecurityHelper()
                val id: String = idHelper.encryptPteamUSR(AppConfig.empTO!!.empid, AES_KEY)
                val jointInfoResRootObj = JSONObject()
                Log.d(TAG, "encryptParam length = " + encryptParam.length)
                jointInfoResRootObj.put("deviceId", AppConfig.uid)
                jointInfoResRootObj.put("empId", id)
                jointInfoResRootObj.put("encryptParam", encryptParam)
                SendToWeb("AccountInfo", jointInfoResRootObj.toString())
            } else if (eventname == "GetAppInfo") { //userId, email, platform, appVer, model
                val jointInfoResRootObj = JSONObject()
                jointInfoResRootObj.put("userId", AppConfig.empTO!!.empid)
                jointInfoResRootObj.put("email", AppConfig.empTO!!.email)
                jointInfoResRootObj.put("platform", "Android")
                // appVer is the literal 3.1.2, the same value checkVersion stores, not
                // AppConfig.AppVersion.
                jointInfoResRootObj.put("appVer", "3.1.2")
                jointInfoResRootObj.put("model", Build.MODEL)
                SendToWeb("AppInfo", jointInfoResRootObj.toString())
            } else if (eventname == "GetPteamSite") {
                val jointInfoResRootObj = JSONObject()
                // When serverHelper is null, org.json treats a null put as a removal, so these
                // keys are left out of the reply.
                jointInfoResRootObj.put("web", AppConfig.serverHelper?.serverUrl)
                jointInfoResRootObj.put("broker", AppConfig.serverHelper?.broker)
                jointInfoResRootObj.put("voipbroker", AppConfig.serverHelper?.voipBorker)
                SendToWeb("GetPteamSite", jointInfoResRootObj.toString())
            } else if (eventname == "SetPteamSite") { //data["{\"web\":\"https://192.168.1.101/\",\"broker\":\"192.168.1.101\",\"voipbroker\":\"192.168.1.101\"}"]
                // Each key in data is saved to the url preferences and copied into the current
                // serverHelper; keys not present are left alone. The web and broker values are
                // saved under their own names.
                val jointInfoResRootObj = `object`.getJSONObject("data")
                val sp = getSharedPreferences("url", MODE_PRIVATE)
                if (jointInfoResRootObj.has("web")) {
                    val edt = sp.edit()
                    edt.remove("web")
                    edt.putString("web", jointInfoResRootObj.getString("web"))
                    edt.commit()
                    AppConfig.serverHelper?.serverUrl = jointInfoResRootObj.getString("web")
                }
                if (jointInfoResRootObj.has("broker")) {
                    val edt = sp.edit()
                    edt.remove("broker")
                    edt.putString("broker", jointInfoResRootObj.getString("broker"))
                    edt.commit()
                    AppConfig.serverHelper?.broker = jointInfoResRootObj.getString("broker")
                }
                if (jointInfoResRootObj.has("voipbroker")) {
                    val edt = sp.edit()
                    // The incoming key voipbroker is stored under the preference name voipBroker.
                    edt.remove("voipBroker")
                    edt.putString("voipBroker", jointInfoResRootObj.getString("voipbroker"))
                    edt.commit()
                    AppConfig.serverHelper?.voipBorker = jointInfoResRootObj.getString("voipbroker")
                }
                // After the updates, serverHelper is replaced with a new ServerHelper built from
                // this context.
                AppConfig.serverHelper = ServerHelper(context = this)
            } else if (eventname == "webrtc") {
                // Call request from the page. Only type dial is handled, on a worker thread; other
                // types do nothing.
                Log.d(TAG, "webrtc : $jsonString")
                val webRTCjsonstr = `object`.getString("data")
                val openURL = ""

                // Request ids are 14-digit times in GMT+8, such as yyyyMMddHHmmss; the formatter
                // is made here and used only by the worker thread below.
                val reqIdDf = SimpleDateFormat("yyyyMMddHHmmss")
                reqIdDf.setTimeZone(TimeZone.getTimeZone("GMT+8"))
                Thread {
                    try {

                        val contentJsonObj = JSONObject(webRTCjsonstr)

                        if (contentJsonObj.getString("type") == "dial") {
                            val toURI = contentJsonObj.getString("toURI")
                            Log.d(TAG, "Receive toURI = $toURI")
                            // An empty toURI is reported back to the page as a failed dialrequest
                            // and no call screen opens.
                            if (toURI.toString() == "") {
                                SendToWeb(
                                    "webrtcreulst",
                                    "{\"result\":false,\"des\":\"No SIPURI\",\"type\":\"dialrequest\"}"
                                )
                            } else {
                                // The camera is released before the call screen takes over.
                                CoreBLL.CameraControl(false) { isPositive, result, msg -> }
                                val connectIntent = Intent(
                                    this@WebViewActivity, VoipConnect::class.java
                                )
                                //dial
                                val content = """{"type":"dial","uniqueReqID":"${reqIdDf.format(Date())}","toURI":"${contentJsonObj.getString("toURI")}","pstnNumbers":"${contentJsonObj.getString("pstnNumbers")}"}"""

                                connectIntent.putExtra("is_called", false)
                                connectIntent.putExtra("content", content)
                                connectIntent.putExtra("data", jsonString)
                                startActivityForResult(
                                    connectIntent,
                                    WEBcall
                                )
                                // Success is reported as soon as the call screen is started,
                                // before the call itself connects.
                                SendToWeb(
                                    "webrtcreulst",
                                    "{\"result\": true,\"des\":\"success\",\"type\":\"dialrequest\"}"
                                )
                            }
                        }

                    } catch (ex: java.lang.Exception) {
                        Log.d(TAG, "webrtc error : " + ex.message)
                    }
                }.start()
            } else if (eventname == "VoiceCall") {
                // Encrypted call signalling. Empty data and the fixed control strings for mute,
                // speaker and end call return at once. Messages are acted on only when the whole
                // JSON contains ###, and the first three characters of data are removed before
                // decryption.
                val webRTCjsonstr = `object`.getString("data")
                Log.d(TAG, "VoiceCall : $webRTCjsonstr")
                if (webRTCjsonstr.isNullOrEmpty()) return;
                when (webRTCjsonstr) {
                    "Mute:false", "Mute:true", "Speaker:false", "EndCall", "Speaker:true" -> return
                }
                if (jsonString.contains("###")) {//加密的JSON格式
                    var reqID = "";
                    val df = SimpleDateFormat("yyyyMMddHHmmss")
                    df.setTimeZone(TimeZone.getTimeZone("GMT+8"))
                    Thread {
                        try {
                            // CameraControl(false) is posted to the UI thread, so it can run after
                            // the decryption below.
                            runOnUiThread {
                                CoreBLL.CameraControl(false) { isPositive, result, msg -> }
                            }
                            voipInfo =
                                EncryptHelper().aesEcbPKCS5Decrypt(
                                    Const.VoipAES_KEY, webRTCjsonstr.substring(3)
                                );

                            Log.d(
                                TAG, "sip info = " + EncryptHelper().aesEcbPKCS5Decrypt(
                                    Const.VoipAES_KEY, webRTCjsonstr.substring(3)
                                )
                            );
                            var VoipCellResObj = JSONObject(voipInfo!!)
                            // While a call is active, hangup, hangupresponse and reject end it.
                            // The CANCEL broadcast is limited to this app's package, and the
                            // thread stops there.
                            if (AppConfig.is_Call == true) {
                                if ((VoipCellResObj.getString("type") == "hangup") ||
                                    (VoipCellResObj.getString("type") == "hangupresponse") ||
                                    (VoipCellResObj.getString("type") == "reject")
                                ) {

                                    AppConfig.set_Call(false);
                                    sendBroadcast(Intent("CANCEL").putExtra("action", "CANCEL").setPackage(packageName))
                                    return@Thread
                                }
                            }

                            // dialresponse and hangupresponse are acknowledged to the page; the
                            // checks below still run for the same message.
                            if ((VoipCellResObj.getString("type")=="dialresponse")) {
                                SendToWeb("webrtcreulst","{\"result\":true,\"des\":\"success\",\"type\":\"dialresponse\"}");
                            }
                            if ((VoipCellResObj.getString("type")=="hangupresponse")) {
                                SendToWeb("webrtcreulst","{\"result\":true,\"des\":\"success\",\"type\":\"hangupresponse\"}");
                            }
                            if (VoipCellResObj.getString("type") == "dial") {

                                val toURI = VoipCellResObj.getString("toURI")
                                // A dial without toURI fails back to the page. Otherwise the
                                // shared call flag is set before success is reported, so later
                                // hangups are recognised.
                                if (toURI.isNullOrEmpty()) {
                                    SendToWeb(
                                        "webrtcreulst",
                                        "{\"result\":false,\"des\":\"No SIPURI\",\"type\":\"dialrequest\"}")

                                    return@Thread
                                } else {
                                    AppConfig.set_Call(true);
                                    SendToWeb(
                                        "webrtcreulst",
                                        "{\"result\": true,\"des\":\"success\",\"type\":\"dialrequest\"}"
                                    )
                                }
                            }
                            if (VoipCellResObj.getString("type") == "voipconfirm") {
                                val aiaUniqueReqID = "aia" + VoipCellResObj.getString("uniqueReqID")
                                val aiUniqueReqID = "aia" + VoipCellResObj.getString("uniqueReqID")
                                val uid = AppConfig.uid!!
                                val length = uid.length
                                val charArray = uid.toCharArray()
                                // Same uid-based key as GetAccountInfo. The request id is aia
                                // followed by the message's uniqueReqID, and it is encrypted
                                // before being passed on.
                                val AES_KEY = "" + charArray[0] + charArray[1] + charArray[length - 2] + charArray[length - 1] + "5795"
                                val encryptedReqID = EncryptHelper().pteamaesEncrypt(aiaUniqueReqID, AES_KEY)
                                val encryptedReqID2 = EncryptHelper().pteamaesEncrypt(aiUniqueReqID, AES_KEY)
                                // The UI-thread hop immediately starts another thread, which
                                // builds the intent and starts VoipIncoming.
                                runOnUiThread {
                                    val activity = this@WebViewActivity;
                                    Thread{
                                        val intent = Intent().setClass(activity, VoipIncoming::class.java)
                                        val extra = Bundle()

                                        extra.putSerializable(
                                            "content", VoipInfo(
                                                "aiaa",
                                                1,
                                                encryptedReqID.toString(),
                                                encryptedReqID2,
                                                uid,
                                                null,
                                                null,
                                                null,
                                                "caller@sip.example",
                                                null
                                            )
                                        )

                                        // auto_reply true is passed with the content for the
                                        // incoming-call screen.
                                        extra.putBoolean("auto_reply", true)
                                        intent.putExtras(extra)
                                        activity.startActivityForResult(
                                            intent,
                                            AppConfig.requestVoipConfirm
                                        )
                                    }.start()
                                }
                            }


                        } catch (ex: java.lang.Exception) {
                            Log.d(TAG, "SIP VoiceCell error : " + ex.message);
                        }
                    }.start();
                }

            } else if (eventname == "PlayBusy") {
                // Busy signal from the page. Only data from a message containing ### is decrypted,
                // after dropping its first three characters.
                val playBusyData = `object`.getString("data")
                if (playBusyData.isNullOrEmpty()) return;
                if (jsonString.contains("###")) {//加密的JSON格式
                    var reqID = "";
                    val df = SimpleDateFormat("yyyyMMddHHmmss")
                    df.setTimeZone(TimeZone.getTimeZone("GMT+8"))
                    Thread {
                        try {
                            reqID =
                                EncryptHelper().aesEcbPKCS5Decrypt(Const.VoipAES_KEY, playBusyData.substring(3));
                            Log.d(
                                TAG,
                                "Recieve PlayBusy Data : " + EncryptHelper().aesEcbPKCS5Decrypt(
                                    Const.VoipAES_KEY, playBusyData.substring(3)
                                )
                            );

                            val resObj = JSONObject(reqID!!)
                            // Any decrypted type other than confirmreject plays the warning sound.
                            if ((resObj.getString("type") != "confirmreject")) {
                                sound.play(sound.WARNING);
                            }

                        } catch (ex: java.lang.Exception) {
                            Log.d(TAG, "Call SIP udpConnect error : " + ex.message);
                        }
                    }.start();
                }


            } else if (eventname == "SipCall") {
                // Unlike VoiceCall, this checks for ### in data itself, not in the whole message.
                Log.d(TAG, "SipCall from web");
                val SIPCallData = `object`.getString("data")
                Log.d(TAG, "Sip Data = $SIPCallData")
                if (SIPCallData.isNullOrEmpty()) return;
                if (SIPCallData.contains("###")) {//加密的JSON格式
                    var reqID = "";
                    val df = SimpleDateFormat("yyyyMMddHHmmss")
                    df.setTimeZone(TimeZone.getTimeZone("GMT+8"))
                    Thread {
                        try {
                            voipInfo =
                                EncryptHelper().aesEcbPKCS5Decrypt(
                                    Const.VoipAES_KEY, SIPCallData.substring(3)
                                );
                            Log.d(
                                TAG,
                                "is_Call : ${AppConfig.is_Call} Recieve Sip Data : " + EncryptHelper().aesEcbPKCS5Decrypt(
                                    Const.VoipAES_KEY, SIPCallData.substring(3)
                                )
                            );

                            val resObj = JSONObject(voipInfo!!)
                            // While a call is active, every message stops here; only hangup and
                            // hangupresponse also clear the flag and broadcast CANCEL.
                            if (AppConfig.is_Call) {
                                if (resObj.getString("type") == "hangup" || resObj.getString("type") == "hangupresponse") {
                                    AppConfig.set_Call(false);
                                    sendBroadcast(Intent("CANCEL").putExtra("action", "CANCEL").setPackage(packageName));
                                }
                                return@Thread
                            }

                            if (resObj.getString("type") == "voipconfirm") {
                                val aiaUniqueReqID = "aia" + resObj.getString("uniqueReqID")

                                val uid = AppConfig.uid!!
                                val length = uid.length
                                val charArray = uid.toCharArray()
                                val AES_KEY = "" + charArray[0] + charArray[1] + charArray[length - 2] + charArray[length - 1] + "5795"
                                val encryptedReqID =
                                    EncryptHelper().pteamaesEncrypt(
                                        aiaUniqueReqID, AES_KEY
                                    )
                                runOnUiThread {

                                    val comingIntent = Intent().setClass(
                                        this, VoipComing::class.java
                                    )
                                    Log.d(TAG, "encrypt a = $encryptedReqID")

                                    comingIntent.putExtra("uniqueReqID", encryptedReqID);
                                    // The caller is looked up by characters 6 and 7 of the plain
                                    // uniqueReqID. Example: ABCDEFGHIJ gives the key GH. An id
                                    // shorter than eight characters throws on the UI thread.
                                    comingIntent.putExtra(
                                        "caller", TempEmpTO.list[(resObj.getString(
                                            "uniqueReqID"
                                        ).substring(6, 8))]
                                    );
                                    startActivityForResult(
                                        comingIntent, AppConfig.requestVoipConfirm
                                    )
                                    return@runOnUiThread
                                }

                            }


                        } catch (ex: java.lang.Exception) {
                            Log.d(TAG, "Call SIP udpConnect error : " + ex.message);
                        }
                    }.start();
                }

            } else if (eventname == "updateapp") {
                // updateapp and updateres both run the same resource and version check.
                checkVersion()
            } else if (eventname == "updateres") {
                checkVersion()


            } else {
                Log.d(TAG, jsonString)
            }
        } catch (ex: Exception) {
            Log.d(TAG, " webResponse Error : $ex \n $jsonString")
            // The failure dialog counts as an open dialog, and answering it runs checkCloseDialog
            // like the other counted dialogs.
            dialog_count++
            runOnUiThread {
                DialogHelper.confirm(this,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    jsonString,
                    getString(R.string.YES)) { isPositive, value ->
                    checkCloseDialog();
                }
            }

        }
    }

    /**
     * Starts another instance of this screen in dialog mode for the given URL with request code
     * 666, which only clears the guard on return. The guard is set whether or not a window was
     * started here.
     */
    fun OpenDialog(Url: String) {
        if (!is_opendialog) {
            val intent = Intent(
                this@WebViewActivity,
                WebViewActivity::class.java
            )
            val bundle = Bundle()
            bundle.putString("url", Url)
            bundle.putBoolean("showclose", true)
            intent.putExtras(bundle)
            startActivityForResult(intent, 666)
        }
        is_opendialog = true;

    }

    /**
     * Builds the pop-up from weburl, title and needkeyboard. The request code decides what happens
     * on return: needRefresh false gives 666, which only clears the guard; true or absent gives
     * 667, which also reloads this page.
     */
    fun OpenTitleDialog(json: JSONObject) {
        if (!is_opendialog) {
            val intent = Intent(
                this@WebViewActivity,
                WebViewActivity::class.java
            )
            val bundle = Bundle()

            if (json.has("weburl")) {
                bundle.putString("url", json.getString("weburl"))
            }
            if (json.has("title")) {
                bundle.putString("title", json.getString("title"))
            }
            if (json.has("needkeyboard")) {
                bundle.putBoolean("needkeyboard", json.getBoolean("needkeyboard"))
            }
            bundle.putBoolean("showclose", true)
            intent.putExtras(bundle)

            if (json.has("needRefresh")) {

                if (json.getBoolean("needRefresh")) {
                    startActivityForResult(intent, 667)
                } else {
                    startActivityForResult(intent, 666)
                }
            } else {
                startActivityForResult(intent, 667)
            }

        }
        is_opendialog = true;

    }

    /**
     * Same as OpenTitleDialog but adds the mic extra; the return path uses the same 666 or 667
     * choice.
     */
    fun OpenMicDialog(json: JSONObject) {
        if (!is_opendialog) {
            val intent = Intent(
                this@WebViewActivity,
                WebViewActivity::class.java
            )
            val bundle = Bundle()

            if (json.has("weburl")) {
                bundle.putString("url", json.getString("weburl"))
            }

            if (json.has("title")) {
                bundle.putString("title", json.getString("title"))
            }

            if (json.has("needkeyboard")) {
                bundle.putBoolean("needkeyboard", json.getBoolean("needkeyboard"))
            }
            bundle.putBoolean("showclose", true)
            bundle.putBoolean("mic", true)
            intent.putExtras(bundle)

            if (json.has("needRefresh")) {

                if (json.getBoolean("needRefresh")) {
                    startActivityForResult(intent, 667)
                } else {
                    startActivityForResult(intent, 666)
                }
            } else {
                startActivityForResult(intent, 667)
            }

        }
        is_opendialog = true;

    }


    /**
     * Asks before closing. On yes, the page gets disconnecttordp, result 666 is set, and the
     * window finishes; the parent acts on its own request code, not on this result code.
     */
    fun CloseDialog() {

        runOnUiThread {

            try {
                DialogHelper.confirm(this@WebViewActivity,
                    android.R.drawable.ic_dialog_alert,
                    getString(R.string.notice),
                    getString(R.string.exit_confirm),
                    getString(R.string.YES),
                    getString(R.string.NO)
                ) { isPositive, value ->
                    if (isPositive) {
                        this@WebViewActivity.SendToWeb("disconnecttordp", "");
                        setResult(666);
                        finish();
                    }
                }
            } catch (ex: Exception) {
                Log.d(TAG, "CloseDialog Error:" + ex.message)
                this@WebViewActivity.SendToWeb("disconnecttordp", "");
                setResult(666);
                finish();
            }

        }

    }


    //Appstore Method
    var upload_key: JSONObject? = null

    /**
     * Missing or unreadable login data, or a uuid that differs from this device's uid, sends the
     * user to LoginActivity and finishes this screen. With app lock on and authentication enabled,
     * a missing authentication file logs out. Otherwise the saved employee is loaded and
     * AppConfig.url rebuilt.
     */
    fun checkLoginStatus() {
        if (!getSharedPreferences("login", MODE_PRIVATE).contains("login")) {
            val mIntent = Intent().setClass(this, LoginActivity::class.java)
            startActivity(mIntent)
            finish()
        } else {
            val sp = getSharedPreferences("login", MODE_PRIVATE)

            val loginStr = sp.getString("login", "")
            Log.d(TAG, "Login.info length = " + loginStr?.length)
            try {
                val json = JSONObject(loginStr!!)
                // The login saved on another device, or under an earlier uid, is not reused.
                if (json.getString("uuid") != AppConfig.uid) {
                    Log.d(
                        TAG,
                        "checkLoginStatus UUID different \njson.uuid = " + json.getString("uuid") + "\nAppconfig.uid = " + AppConfig.uid
                    )
                    val mIntent =
                        Intent().setClass(this, LoginActivity::class.java)
                    startActivity(mIntent)
                    finish()
                    return
                }
                // An enabled PIN without its authentication file counts as broken state and forces
                // a logout.
                if (AppConfig.app_lock) {
                    if (json.getBoolean("isAuthentication")) {
                        if (!FileHelper.Static.checkRelativeFile(AppConfig.authencationFile)) {
                            logout()
                        } else {
                            AppConfig.isAuthentication = true
                        }
                    }
                }

                val to = EmpTO(json)
                if (to.empid != null) {
                    AppConfig.empTO = to
                    if (json.getString("url").contains("&appVer")) {
                        // Everything from the first &appVer on is dropped, then device details are
                        // appended. Example: …?x=1&appVer=old&model=M becomes
                        // …?x=1&appVer=<AppVersion>&model=…, ending with &nocache= and a random 0
                        // to 999.
                        val urlParts = json.getString("url").split("&appVer").toTypedArray()
                        AppConfig.url = urlParts[0] + "&appVer=" + AppConfig.AppVersion + "&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER + "&lang=" + LocaleHelper.getSettingLocale(
                            this
                        ) + "&nocache=" + (Math.random() * 1000).toInt();
                    } else {
                        AppConfig.url = json.getString(
                            "url"
                        ) + "&appVer=" + AppConfig.AppVersion + "&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER + "&lang=" + LocaleHelper.getSettingLocale(
                            this
                        ) + "&nocache=" + (Math.random() * 1000).toInt();
                    }
                    Log.d(TAG, "Appconfig URL = " + AppConfig.url)
                    // Resources and versions are checked only once a logged-in employee is known.
                    checkVersion()
                }
            } catch (ex: Exception) {
                Log.d(TAG, "checkLoginStatus " + ex.message)
                val mIntent =
                    Intent().setClass(this, LoginActivity::class.java)
                startActivity(mIntent)
                finish()
            }
        }

    }

    /**
     * Vendor variant of checkLoginStatus: it sends the user to VendorLoginActivity and has no
     * app-lock or authentication-file step.
     */
    fun checkVendorLoginStatus() {
        if (!getSharedPreferences("login", MODE_PRIVATE).contains("login")) {
            val mIntent =
                Intent().setClass(this, VendorLoginActivity::class.java)
            startActivity(mIntent)
            finish()
        } else {
            val sp = getSharedPreferences("login", MODE_PRIVATE)

            val loginStr = sp.getString("login", "")
            Log.d(TAG, "Login.info length = " + loginStr?.length)
            try {
                val json = JSONObject(loginStr!!)
                if (json.getString("uuid") != AppConfig.uid) {
                    Log.d(
                        TAG,
                        "checkLoginStatus UUID different \njson.uuid = " + json.getString("uuid") + "\nAppconfig.uid = " + AppConfig.uid
                    )
                    val mIntent =
                        Intent().setClass(this, VendorLoginActivity::class.java)
                    startActivity(mIntent)
                    finish()
                    return
                }

                val to = EmpTO(json)
                if (to.empid != null) {
                    AppConfig.empTO = to
                    if (json.getString("url").contains("&appVer")) {
                        val urlParts = json.getString("url").split("&appVer").toTypedArray()
                        AppConfig.url = urlParts[0] + "&appVer=" + AppConfig.AppVersion + "&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER + "&lang=" + LocaleHelper.getSettingLocale(
                            this
                        ) + "&nocache=" + (Math.random() * 1000).toInt();
                    } else {
                        AppConfig.url = json.getString(
                            "url"
                        ) + "&appVer=" + AppConfig.AppVersion + "&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER + "&lang=" + LocaleHelper.getSettingLocale(
                            this
                        ) + "&nocache=" + (Math.random() * 1000).toInt();
                    }
                    Log.d(TAG, "Appconfig URL = " + AppConfig.url)
                    checkVersion()
                }
            } catch (ex: Exception) {
                Log.d(TAG, "checkLoginStatus " + ex.message)
                val mIntent =
                    Intent().setClass(this, VendorLoginActivity::class.java)
                startActivity(mIntent)
                finish()
            }
        }

    }

    /**
     * Keeps the login email in its own email preferences, then removes the login entry and the
     * authentication file. It also turns off lock and authentication, cancels notifications, opens
     * the login screen for this build type and finishes.
     */
    fun logout() {
        Log.d(TAG, "Logout")
        val sp = getSharedPreferences("login", MODE_PRIVATE)
        // The stored login JSON must exist here, or JSONObject throws before anything is cleared.
        val email = JSONObject(sp.getString("login", "")).getString("email")
        getSharedPreferences("email", MODE_PRIVATE).edit().putString("email", (email)).commit()
        sp.edit().remove("login").commit()
        FileHelper.Static.deleteRelativeFile(AppConfig.authencationFile)
        AppConfig.app_lock = false
        AppConfig.isAuthentication = false
        NoticeHelper<Any>().CancelAll(this);
        if (BuildConfig.BUILD_TYPE.contains("vendor")) {
            val mIntent =
                Intent().setClass(this, VendorLoginActivity::class.java)
            startActivity(mIntent)
        } else {
            val mIntent =
                Intent().setClass(this, LoginActivity::class.java)
            startActivity(mIntent)
        }
        finish()

    }

    /**
     * Shows a camera-or-album chooser for the upload key. The camera path depends on the Android
     * version and permission state. The album path opens ImagePickerActivity in single-pick mode;
     * its result comes back as REQUEST_IMAGE_GET.
     */
    fun selectImage(key: JSONObject?) {
        try {
            chatId = key!!.getString("chatid")

        } catch (ex: Exception) {
            Log.d(TAG, "UploadFild no ChatId")
        }
        // The builder is made on the calling thread but shown on the UI thread.
        val builder = AlertDialog.Builder(
            this@WebViewActivity
        )

        runOnUiThread {
            builder.setTitle(R.string.select_image_resource).setItems(
                R.array.camera_dictionary
            ) { di: DialogInterface?, i: Int ->
                Log.d(
                    TAG,
                    "camera available = " + IsCameraAvailable()
                )

                // The item index follows the order of R.array.camera_dictionary: 0 opens the
                // camera, 1 the album.
                when (i) {
                    0 -> { //CameraActivity
                        try {
                            val mIntent = Intent(
                                this@WebViewActivity,
                                CameraActivity::class.java
                            )
                            // The field chatId decides whether the extra is added, but the value
                            // is read again from the key.
                            if (chatId != null && !chatId!!.isEmpty()) {
                                mIntent.putExtra("chatId", key!!.getString("chatid"))
                            }
                            mIntent.putExtra("jsonString", key.toString())

                            // Above Android 10, with camera permission, the camera screen opens at
                            // once when CPCCheckHelper reports the camera available. Otherwise
                            // CameraControl(true) is asked first and SelectImageCameraThread takes
                            // over with the intent in Ref holders.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                if (this@WebViewActivity.checkSelfPermission(
                                        Manifest.permission.CAMERA
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    runOnUiThread {
                                        this@WebViewActivity.runOnUiThread {
                                            binding.uiProgress.visibility =
                                                View.VISIBLE
                                        }
                                    }
                                    Log.d(TAG, "Camera Permission Granted")
                                    // 如果設定開啟
                                    if (CPCCheckHelper().isCameraAvailable(this@WebViewActivity)) {
                                        this@WebViewActivity.runOnUiThread {
                                            binding.uiProgress.visibility =
                                                View.GONE
                                        }
                                        AppConfig.set_apply_camera(false)
                                        this@WebViewActivity.startActivityForResult(
                                            mIntent,
                                            REQUEST_CAMERA_GET
                                        )
                                    } else {//如果設定關閉
                                        CoreBLL.CameraControl(true) { isPositive, value, msg ->
                                            if (isPositive) {
                                                val check = Ref.BooleanRef()
                                                check.element = true
                                                val cameraIntent = Ref.ObjectRef<Intent>()
                                                cameraIntent.element = mIntent
                                                SelectImageCameraThread(check, Ref.IntRef(), this@WebViewActivity, cameraIntent).start()
                                            } else {
                                                var failMessage = ""
                                                try {
                                                    // The failure text comes from the message field of
                                                    // the response, with a default string when the
                                                    // response is not JSON or has no message.
                                                    failMessage = JSONObject(value).getString("message")
                                                } catch (ex: Exception) {
                                                    failMessage = getString(R.string.open_camera_fail);
                                                }
                                                try {
                                                    this@WebViewActivity.runOnUiThread {
                                                        binding.uiProgress.visibility =
                                                            View.GONE
                                                        DialogHelper.confirm(this@WebViewActivity,
                                                            android.R.drawable.ic_dialog_alert,
                                                            getString(R.string.notice),
                                                            failMessage,
                                                            getString(R.string.YES),
                                                            ) { isPositive, value -> }
                                                    }
                                                } catch (ex: Exception) {

                                                }

                                            }
                                        }

                                    }
                                } else {
                                    // Without permission, the key is saved for
                                    // onRequestPermissionsResult, which handles request code 201.
                                    Log.d(TAG, "Camera Permission deny")
                                    runOnUiThread { binding.uiProgress.visibility = View.GONE }
                                    selectImageKey = key
                                    requestPermissions(
                                        arrayOf(Manifest.permission.CAMERA), 201
                                    )
                                }
                                // This runs right after whichever branch above ran, so the spinner
                                // goes away even while CameraControl's callback is still pending.
                                try {
                                    runOnUiThread {
                                        binding.uiProgress.visibility = View.GONE
                                    }
                                } catch (ex: Exception) {
                                    Log.d(TAG, "")
                                }

                            } else {
                                // Android 10 and older: without camera permission,
                                // CameraControl(true) comes first, then a runtime request if
                                // permission is still missing. With permission, the camera screen
                                // opens directly.
                                Log.d(
                                    TAG,
                                    "Camera Permission = " + PermissionHelper.Static.hasPermissions(this, Manifest.permission.CAMERA)
                                )
                                if (!PermissionHelper.Static.hasPermissions(this, Manifest.permission.CAMERA)) {
                                    runOnUiThread { binding.uiProgress.visibility = View.VISIBLE }
                                    CoreBLL.CameraControl(true) { isPositive, value, msg ->
                                        if (isPositive) {
                                            CoroutineScope(Dispatchers.Main).launch {
                                            }

                                            // 必須要有相機權限，經常會為權限沒開
                                            if (!PermissionHelper.Static.hasPermissions(this@WebViewActivity, Manifest.permission.CAMERA)) {
                                                PermissionHelper.Static.requestPermission(
                                                    this@WebViewActivity,
                                                    Manifest.permission.CAMERA
                                                ) { isGranted, message ->
                                                    if (isGranted) {

                                                        this@WebViewActivity.runOnUiThread {
                                                            binding.uiProgress.visibility =
                                                                View.GONE
                                                            Toast.makeText(
                                                                this@WebViewActivity,
                                                                getString(R.string.wait_for_camera),
                                                                Toast.LENGTH_LONG
                                                            ).show()
                                                        }
                                                        AppConfig.set_apply_camera(false)
                                                        (this@WebViewActivity).startActivityForResult(
                                                            mIntent,
                                                            REQUEST_CAMERA_GET
                                                        )

                                                    } else {
                                                        // The apply flag stays true after a denial, so the
                                                        // next onPause sends CameraControl(false).
                                                        AppConfig.set_apply_camera(true)
                                                        this@WebViewActivity.runOnUiThread {
                                                            binding.uiProgress.visibility =
                                                                View.GONE
                                                        }
                                                        Toast.makeText(
                                                            this@WebViewActivity,
                                                            R.string.no_camera_permission,
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            } else {
                                                AppConfig.set_apply_camera(false)
                                                this@WebViewActivity.runOnUiThread {
                                                    binding.uiProgress.visibility =
                                                        View.GONE
                                                    Toast.makeText(
                                                        this@WebViewActivity,
                                                        getString(R.string.wait_for_camera),
                                                        Toast.LENGTH_LONG
                                                    ).show()
                                                }
                                                this@WebViewActivity.startActivityForResult(
                                                    mIntent,
                                                    REQUEST_CAMERA_GET
                                                )
                                            }
                                        } else {
                                            // CameraControl refused; its message, or a default, is
                                            // shown in a confirm dialog.
                                            AppConfig.set_apply_camera(true)
                                            runOnUiThread {
                                                binding.uiProgress.visibility = View.GONE
                                            }
                                            val reason = msg ?: getString(R.string.no_camera_permission)
                                            DialogHelper.confirm(this@WebViewActivity,
                                                android.R.drawable.ic_dialog_alert,
                                                getString(R.string.notice),
                                                reason,
                                                getString(R.string.YES)) { isPositive, value -> }
                                        }
                                    }
                                } else {
                                    runOnUiThread {
                                        binding.uiProgress.visibility = View.GONE
                                    }
                                    AppConfig.set_apply_camera(false)
                                    this@WebViewActivity.startActivityForResult(
                                        mIntent, REQUEST_CAMERA_GET
                                    )
                                }
                            }

                        } catch (e: Exception) {
                            runOnUiThread {
                                binding.uiProgress.visibility = View.GONE
                            }
                            Log.d(TAG, "Select Image Camera Error = " + e.message)
                            Toast.makeText(
                                this@WebViewActivity, R.string.no_camera_permission, Toast.LENGTH_SHORT
                            ).show()

                        }
                    }

                    1 -> {
                        AppConfig.getSelected_images().clear()
                        // Android 13 and later ask for READ_MEDIA_IMAGES through selectResult,
                        // whose grant callback calls Selectalbum.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat.checkSelfPermission(this@WebViewActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                                Selectalbum()
                            } else {
                                selectResult!!.launch(Manifest.permission.READ_MEDIA_IMAGES)
                            }
                        } else {
                            if (PermissionHelper.Static.hasPermissions(this@WebViewActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                val mIntent =
                                    Intent()
                                mIntent.setClass(this@WebViewActivity, ImagePickerActivity::class.java)
                                mIntent.putExtra("isSinglePicker", true)
                                this@WebViewActivity.startActivityForResult(
                                    mIntent, REQUEST_IMAGE_GET
                                )

                            } else {

                                // Older systems request the call permissions here with an empty
                                // callback, and then storage access; only a storage grant opens
                                // the picker.
                                PermissionHelper.Static.requestPermissions(
                                    this@WebViewActivity,
                                    permissions
                                ) { isGranted: Boolean?, value: String? -> }
                                PermissionHelper.Static.requestPermission(
                                    this@WebViewActivity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                ) { isGranted: Boolean, message: String? ->
                                    if (isGranted) {
                                        val mIntent =
                                            Intent()
                                        mIntent.setClass(this@WebViewActivity, ImagePickerActivity::class.java)
                                        mIntent.putExtra("isSinglePicker", true)
                                        this@WebViewActivity.startActivityForResult(
                                            mIntent, REQUEST_IMAGE_GET
                                        )
                                    } else {
                                        return@requestPermission;
                                    }
                                }
                            }
                        }
                    }
                }
            }.setCancelable(true).create().show()
        }
    }

    /**
     * Upload key kept across the camera permission request, for the 201 branch of
     * onRequestPermissionsResult.
     */
    var selectImageKey: JSONObject? = null
    var selectResult: ActivityResultLauncher<String>? = null
    /**
     * Clears the shared selection list so that only this pick reaches onActivityResult, then opens
     * the single-image picker.
     */
    fun Selectalbum() {
        AppConfig.getSelected_images().clear();
        val mIntent =
            Intent()
        mIntent.setClass(this@WebViewActivity, ImagePickerActivity::class.java)
        mIntent.putExtra("isSinglePicker", true)
        startActivityForResult(mIntent, REQUEST_IMAGE_GET)

    }

    /**
     * Vendor builds skip the camera choice and go straight to the album, using the same permission
     * steps as the album item of selectImage.
     */
    fun vendorSelectImage(key: JSONObject?) {
        AppConfig.getSelected_images().clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this@WebViewActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                Selectalbum()
            } else {
                selectResult!!.launch(Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else {
            if (PermissionHelper.Static.hasPermissions(this@WebViewActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val mIntent =
                    Intent()
                mIntent.setClass(this@WebViewActivity, ImagePickerActivity::class.java)
                mIntent.putExtra("isSinglePicker", true)
                startActivityForResult(mIntent, REQUEST_IMAGE_GET)

            } else {

                PermissionHelper.Static.requestPermission(
                    this@WebViewActivity, Manifest.permission.READ_EXTERNAL_STORAGE
                ) { isGranted: Boolean, message: String? ->
                    if (isGranted) {
                        val mIntent =
                            Intent()
                        mIntent.setClass(this@WebViewActivity, ImagePickerActivity::class.java)
                        mIntent.putExtra("isSinglePicker", true)
                        startActivityForResult(mIntent, REQUEST_IMAGE_GET)
                    } else {
                        return@requestPermission;
                    }
                }
            }
        }
    }

    /**
     * True only when camera permission is held and the camera service lists at least one camera.
     * Any exception, including a missing camera service, gives false.
     */
    fun IsCameraAvailable(): Boolean {
        var isCameraAvailable = false;
        try {
            Log.d(TAG, "Camera permission = " + PermissionHelper.Static.hasPermissions(this, Manifest.permission.CAMERA))
            if (!PermissionHelper.Static.hasPermissions(this, Manifest.permission.CAMERA)) {
                return false
            }
            // Built only for the log line.
            var cameraList:String? = null
            for (cameraId in mCamera!!.cameraIdList) {
                cameraList += cameraId + ";";
            }
            Log.d(TAG, "cameralist = " + cameraList);
            isCameraAvailable = !(mCamera!!.cameraIdList.size == 0)

        } catch (e: Exception) {
            return false
        }
        return isCameraAvailable
    }

    /**
     * Request code 101 opens the system image picker once WRITE_EXTERNAL_STORAGE is granted. Code
     * 201 resumes the camera pick saved in selectImageKey, through CameraControl and
     * CameraWaitThread. Other codes are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            101 -> {
                var index = 0
                for (permission in permissions) {
                    // index runs alongside permissions, so grantResults is read at the same
                    // position.
                    val item = index++
                    Log.d(
                        TAG, "onRequestPermissionsResult : " + permission + " = " + grantResults[item]
                    )

                    if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[item] == PackageManager.PERMISSION_GRANTED) {

                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/*"
                            // The picker is started only when some activity can handle
                            // ACTION_GET_CONTENT for images.
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivityForResult(intent, REQUEST_IMAGE_GET)
                            }
                        }
                    }
                }
            }

            201 -> {
                // Only the first result is checked, because 201 is requested for the camera alone.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.d(TAG, "Camera Permission request Granted")
                    val mIntent = Intent(
                        this@WebViewActivity,
                        CameraActivity::class.java
                    )
                    if (selectImageKey != null) {
                        if (chatId != null && chatId!!.isNotEmpty()) {
                            mIntent.putExtra("chatId", selectImageKey!!.getString("chatid"))
                        }
                        mIntent.putExtra("jsonString", selectImageKey.toString())

                        CoreBLL.CameraControl(true) { isPositive, value, msg ->
                            if (isPositive) {
                                val check = Ref.BooleanRef()
                                check.element = true
                                val cameraIntent = Ref.ObjectRef<Intent>()
                                cameraIntent.element = mIntent
                                CameraWaitThread(check, Ref.IntRef(), this@WebViewActivity, cameraIntent).start()
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Camera Permission request Deny")
                }
            }


        }
    }

    /**
     * Every returning child screen ends up here, and app_lock is cleared first. onActivityResult
     * runs before onResume, so the PIN check in onResume does not fire right after a child screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppConfig.app_lock = false;
        when (requestCode) {

            666 -> {
                Log.d(TAG, "close dialog")
                // A pop-up window returned; new pop-ups can be opened again.
                is_opendialog = false;
            }



            667 -> {
                Log.d(TAG, "close title dialog")
                // A title or mic pop-up asked for a refresh, so the page reloads.
                webview!!.reload();
                is_opendialog = false;
            }


            // the camera that the close bar's shift button opened has closed, so the button works again
            REQUEST_CAMERA_GET -> is_openCamera = false

            100 -> {
                if (requestCode == 100 && resultCode == 100) {
                    Log.d(TAG, "onActivtiyResult from authentication")
                }
            }
        }

        Log.d(
            TAG,
            "onActivityResult = " + ((requestCode == REQUEST_IMAGE_GET || requestCode == REQUEST_CAMERA_GET) && resultCode == Activity.RESULT_OK)
        )

        //获取圖片
        if (requestCode == REQUEST_IMAGE_GET && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A picker returns a single URI in data; otherwise a bitmap in the data extra is
                // saved to MediaStore to get a URI. Its name is IMG_ with a random number from 0
                // to 99999 and .jpg.
                if (data.data != null) {//單張
                    val imageTO = ImageTO()
                    imageTO.imageUri = data.data
                    imageTO.imageName = FileHelper.Static.getFileName(data.data!!)
                    AppConfig.getSelected_images().add(imageTO)
                } else if (data.extras != null) {
                    var extras = data.extras!!
                    var imageBitmap = extras!!["data"] as Bitmap?;
                    val image: ByteArrayOutputStream = ByteArrayOutputStream();
                    imageBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, image)
                    val imageTO = ImageTO()
                    val path: String =
                        MediaStore.Images.Media.insertImage(contentResolver, imageBitmap, "", null)
                    imageTO.imageUri = Uri.parse(path)
                    imageTO.imageName = "IMG_" + (Math.random() * 100000).toInt() + ".jpg"

                    AppConfig.getSelected_images().add(imageTO)
                }
            }
            // Each selected image is decoded, turned upright, resized with zoomBitmap at 1920,
            // saved as JPEG at quality 100 and uploaded. The same bytes go to the cache directory
            // under the file name.
            if (AppConfig.getSelected_images() != null && !AppConfig.getSelected_images()
                    .isEmpty()
            ) {
                Log.d(
                    TAG, "" + AppConfig.getSelected_images().size
                )
                for (imageTO in AppConfig.getSelected_images()) {
                    val fullPhotoUri = imageTO.imageUri
                    var filename = imageTO.imageName
                    // A name that contains .jpg anywhere is kept. Example: photo.png becomes
                    // photo.png.jpg, while a.jpg stays a.jpg.
                    if (!filename!!.contains(".jpg")) {
                        filename = imageTO.imageName + ".jpg"
                    }
                    Log.d(TAG, "fullPhotoUri = $fullPhotoUri")
                    Log.d(TAG, "filename = $filename")

                    // A failure with one image is only logged, and the loop goes on with the next.
                    try {
                        //Pic file decode to bitmap
                        val bitmap: Bitmap = BitmapFactory.decodeStream(
                            contentResolver.openInputStream(fullPhotoUri!!), null, null
                        )!!

                        Log.d(
                            TAG,
                            "size: " + bitmap.byteCount / 1024 / 1024 + " width: " + bitmap.width + " heigth:" + bitmap.height
                        )

                        //原始照片大小
                        val openInputStream = contentResolver.openInputStream(fullPhotoUri)
                        Log.d(
                            TAG, "original stream size = " + openInputStream!!.available()
                        )

                        val output = ByteArrayOutputStream()
                        // The rotation comes from the image's orientation, so the upload is
                        // upright before it is resized.
                        val rotatedBitmap = ImageHelper().rotationBitmap(bitmap, ImageHelper().getOrientation(fullPhotoUri, this))
                        val resizeBitmap: Bitmap = ImageHelper().zoomBitmap(rotatedBitmap, 1920)

                        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                        val resizeStream = ByteArrayInputStream(output.toByteArray())

                        Log.d(
                            TAG,
                            "compress image size = " + resizeBitmap.byteCount / 1024 / 1024 + "M ;w = " + resizeBitmap.width + " ;h = " + resizeBitmap.height
                        )

                        Log.d(TAG, "compress stream size = " + resizeStream?.available())

                        // The upload gets its own stream over the JPEG bytes. The cache file with
                        // the same name is overwritten on each upload of that name.
                        SendPhoto(resizeStream!!, filename!!)

                        //儲存壓縮後的圖片至快取資料夾
                        val file: File = File(this@WebViewActivity.getCacheDir(), filename);
                        val fOut: FileOutputStream = FileOutputStream(file);
                        fOut.write(output.toByteArray());
                        fOut.flush();
                        fOut.close();
                    } catch (ex: Exception) {
                        Log.d(TAG, "Upload Image Error = " + ex.message)
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA_GET && resultCode == Activity.RESULT_OK) {
            // A camera result only clears the apply flag, so onPause does not send
            // CameraControl(false) afterwards.
            Log.d(TAG, "RESULT_OK from REQUEST_CAMERA_GET")
            AppConfig.set_apply_camera(false)
        } else if ((requestCode == REQUEST_IMAGE_GET || requestCode == REQUEST_CAMERA_GET) && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "upload cancel")
        }
    }

    /**
     * Opens the URI and passes the stream to the stream overload; a null stream fails at the !!.
     */
    fun SendPhoto(fullPhotoUri: Uri, filename: String) {
        val stream = contentResolver.openInputStream(fullPhotoUri)
        SendPhoto(stream!!, filename)
    }

    //截圖後上傳
    fun SendPhoto_SnapVersion(pic: Bitmap, chatId: String) {
        //上傳圖片UI
        val snack = Snackbar.make(
            findViewById<View>(R.id.webvivew_constraintlayout),
            "Uploading...",
            Snackbar.LENGTH_INDEFINITE
        )
        // Shows an uploading Snackbar, then encodes the picture as JPEG at quality 100 and Base64,
        // and sends it with CoreBLL.ScreenShotLog for the chat. An empty chatId only dismisses the
        // Snackbar.
        runOnUiThread { snack.show() }

        if (chatId.isEmpty()) {
            runOnUiThread { snack.dismiss() }
            return
        }
        try {

            val baos = ByteArrayOutputStream()
            Log.d(TAG, "pic size = " + pic.byteCount)
            pic.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            Log.d(TAG, "baos size = " + baos.size())
            val byteArray = baos.toByteArray()
            Log.d(TAG, "baos array size = " + byteArray.size)
            // Base64.DEFAULT breaks the text into lines, so the encoded string is a little longer
            // than four thirds of the byte count.
            val imageData = Base64.encodeToString(byteArray, Base64.DEFAULT)
            Log.d(TAG, "imageData size = " + imageData.length)
            if (!chatId.isEmpty()) {
                CoreBLL.ScreenShotLog(imageData, chatId, "camera") { isPositive, value ->
                    if (isPositive) {
                        runOnUiThread { snack.dismiss() }
                        Toast.makeText(
                            this,
                            this@WebViewActivity.getString(R.string.Send_success),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            this@WebViewActivity.getString(R.string.Send_failure),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    runOnUiThread { }
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.Send_failure),
                    Toast.LENGTH_LONG
                ).show()
                runOnUiThread { }
            }
        } catch (ex: Exception) {
            runOnUiThread { snack.dismiss() }
            Log.d("WebHelper", "mothod:logToServer, " + ex.message)
        }
    }

    //上傳圖片
    fun SendPhoto(ins: InputStream, filename: String) {
        // The upload key is sent as a one-element JSON array in jsonString; a null key gives
        // [null].
        val params = HashMap<String, String>()
        params["jsonString"] = "[$upload_key]"
        var isCancelled = false

        val snack = Snackbar.make(
            findViewById<View>(R.id.webvivew_constraintlayout),
            "Uploading...0.0%",
            Snackbar.LENGTH_INDEFINITE
        )
        // Cancel only sets the flag; the upload stops at its next progress callback, which passes
        // true to cancel.
        snack.setAction("Cancel") {
            isCancelled = true
            snack.dismiss()
        }
        runOnUiThread { snack.show() }
        WebHelper.uploadAttach(AppConfig.serverHelper!!.uploadUrl,params,filename,ins,
            { label, fractionCompleted, current, max, cancel ->
                Log.d(TAG, "label = $label , fractionCompleted = $fractionCompleted, current = $current, max = $max")
                if (isCancelled) { cancel.invoke(true) }
                // Example: fractionCompleted 0.4567 shows Uploading...45.67%.
                runOnUiThread {
                    snack.setText(
                        "Uploading..." + DecimalFormat("##0.00").format(fractionCompleted * 100) + "%"
                    )
                }
            }

        ) { isPositive, value, cancelError ->
            if (isPositive) {
                Log.d(TAG, "upload success = $value")


                // The reply to the page echoes the upload key under data and the parsed server
                // response under return. result is the string true only when the response parsed
                // as a JSON object.
                val uploadfileresult = JSONObject()
                var notJSON = false
                try {
                    uploadfileresult.put("data", upload_key)
                } catch (ex: Exception) {
                    uploadfileresult.put("data", JSONObject())
                    notJSON = true
                }
                try {
                    uploadfileresult.put("return", JSONObject(value))
                } catch (ex: Exception) {
                    uploadfileresult.put("return", JSONObject())
                    notJSON = true
                }

                if (notJSON) {
                    uploadfileresult.put("result", "false")
                } else {
                    uploadfileresult.put("result", "true")
                }
                Log.d(TAG, "uploadresult = $uploadfileresult")
                val uploadresult = uploadfileresult.toString()
                SendToWeb("uploadresult", uploadresult)
            } else {
                val uploadfileresult = JSONObject()
                try {
                    uploadfileresult.put("data", upload_key)
                } catch (ex: Exception) {
                    uploadfileresult.put("data", JSONObject())
                }
                try {
                    uploadfileresult.put("return", JSONObject(value))
                } catch (ex: Exception) {
                    uploadfileresult.put("return", JSONObject())
                }

                // On failure, the cancel or error value is added as text under error, and result
                // is always false.
                uploadfileresult.put("error", cancelError.toString())
                uploadfileresult.put("result", "false")
                Log.d(TAG, "uploadresult = $uploadfileresult")
                val uploadresult = uploadfileresult.toString()
                SendToWeb("uploadresult", uploadresult)
            }
            runOnUiThread { snack.dismiss() }
        }
    }


    /**
     * Returns the window title taken from the title extra.
     */
    fun getTitle_2(): String {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * The first package must be installed, or getPackageInfo throws and this returns false. Above
     * Android 10 that one check decides; older versions also need the second package.
     */
    fun checkCPC(): Boolean {
        return try {
            Log.d(TAG, "emm = " + packageManager.getPackageInfo("com.miroto.efence_emm", PackageManager.GET_ACTIVITIES).packageName)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                return true
            }
            packageManager.getPackageInfo("com.miroto.efence", PackageManager.GET_ACTIVITIES)
            true
        } catch (ex: java.lang.Exception) {
            Log.d(TAG, "checkCPC error = " + ex.message)
            false
        }
    }

    fun checkVersion() {
        Log.d(TAG, "checkVersion")
        runOnUiThread { binding.uiInit.visibility = View.VISIBLE }
        val sharedPreferences = getSharedPreferences("AppVersion", MODE_PRIVATE)
        var localVersion = ""
        if (sharedPreferences.contains("version")) {
            try {
                Log.d(TAG, "AppVersionSP = " + sharedPreferences.getString("version", ""))


                // Example: stored 3.1.1 differs from 3.1.2, so the bundled resources replace the
                // local ones, and versionFile is deleted so the version is re-read from assets.
                if ("3.1.2" != sharedPreferences.getString("version", "")) {
                    ZipHelper.Static.unzip(FileHelper.Static.getLocation(""), assets.open("www.zip"))

                    sharedPreferences.edit().putString("version", "3.1.2").commit()
                    FileHelper.Static.deleteRelativeFile(AppConfig.versionFile)
                    Log.d(TAG, "checkVersion update App,override local res, del versionfile ")
                }

            } catch (ex: Exception) {
                Log.d(TAG, "checkVersion update local res error = " + ex.message)
            }
        } else {
            try {
                ZipHelper.Static.unzip(FileHelper.Static.getLocation(""), assets.open("www.zip"))
                sharedPreferences.edit().putString("version", "3.1.2").commit()
                FileHelper.Static.deleteRelativeFile(AppConfig.versionFile)
                Log.d(TAG, "checkVersion update App,override local res ")
            } catch (ex: java.lang.Exception) {
                Log.d(TAG, "checkVersion update local res error = " + ex.message)
            }
        }

        // Without versionFile, the version comes from the version asset and is saved; otherwise it
        // is read from the file with line breaks removed.
        if (!FileHelper.Static.checkRelativeFile(AppConfig.versionFile)) {
            //get version from assets version
            val inputStream: InputStream = assets.open("version")
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var read = inputStream.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            localVersion =
                output.toString(StandardCharsets.UTF_8.name())
            FileHelper.Static.writeRelativeFile(AppConfig.versionFile, localVersion)
        } else {
            localVersion =
                FileHelper.Static.readRelativeFile(AppConfig.versionFile)!!.replace("\n", "")
        }

        Log.d(TAG, localVersion)

        Log.d(TAG, "local version = $localVersion")
        // The local version and an empty JSON holder are passed to CheckVersionThread in Ref
        // holders.
        val nowversion = Ref.ObjectRef<String>()
        nowversion.element = localVersion
        CheckVersionThread(nowversion, Ref.ObjectRef<JSONObject>(), this).start()

        checkVoIPPermission()
    }

    fun downloadWebResource(data: JSONObject) {
        var isCancelled = false;
        //下載資源UI
        val snack = Snackbar.make(
            findViewById<View>(R.id.webvivew_constraintlayout),
            "Downloading...0.0%",
            Snackbar.LENGTH_INDEFINITE
        )
        // Cancel hides the start-up overlay and loads the page at once; the download stops at its
        // next progress callback.
        snack.setAction("Cancel") {
            isCancelled = true;
            binding.uiInit.visibility = View.GONE
            if (AppConfig.url != null) {
                webview!!.loadUrl(AppConfig.url!!)
            }
            snack.dismiss();
        }
        runOnUiThread {
            binding.uiInit.visibility = View.VISIBLE
            snack.show();
        }

        // The version name is the last path segment without .zip; for example …/web_1.4.0.zip
        // gives web_1.4.0.
        val resUrlParts = data.getString("resUrl").split("/");
        var newResourceName = resUrlParts.last().replace(".zip","");

        Log.d(TAG,
            "newResourceName = $newResourceName"

        )
        Log.d(TAG, "resUrl = " + data.getString("resUrl"))
        WebHelper.getAttach(data.getString("resUrl"),FileHelper.Static.getLocation("www.zip"), linkedMapOf()
            ,{ _ , fractionCompleted, current, max, cancel ->
                if (isCancelled) { cancel.invoke(true) }
                runOnUiThread {
                    snack.setText(
                        "Downloading..." + DecimalFormat("##0.00").format(fractionCompleted) + "%"
                    )
                }})
        { location, isPositive, value, cancelError ->  //www.zip
            if (isPositive) {

                Log.d(TAG, "Downloading success = $data")

                // The old www folder is deleted before unzipping, so no files from the earlier
                // version remain.
                FileHelper.Static.deleteRelativeDirectory("www") //清除缓存
                val unzip = ZipHelper.Static.unzip(
                     FileHelper.Static.getLocation(""),
                     FileHelper.Static.getLocation("www.zip")

                )
                Log.d(TAG, "Unzip www from download = $unzip")
                FileHelper.Static.deleteRelativeFile("www.zip")
                // Writing the new name here means the next checkVersion reports this version.
                FileHelper.Static.writeRelativeFile(AppConfig.versionFile, newResourceName)
                Log.d(TAG, FileHelper.Static.readRelativeFile(AppConfig.versionFile).toString())
                runOnUiThread {
                    if (AppConfig.url != null) {
                        webview!!.loadUrl(AppConfig.url!!)
                    }
                    binding.uiInit.visibility = View.GONE
                    snack.dismiss();
                }
            } else {
                Log.d(TAG, "Downloading fail error = $cancelError")
                runOnUiThread {
                    binding.uiInit.visibility = View.GONE
                    snack.dismiss();
                }
            }
        }
    }

    /**
     * Requests the call permissions only when some are missing; a denial shows a short toast.
     */
    fun checkVoIPPermission() {
        if (!PermissionHelper.Static.hasPermissions(this@WebViewActivity, permissions)) {
            PermissionHelper.Static.requestPermissions(
                this@WebViewActivity,
                permissions
            ) { isGranted: Boolean?, value ->
                if (!isGranted!!) {
                    Toast.makeText(
                        this@WebViewActivity, R.string.rtc_no_permission, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Compares only the first three dot-separated numbers, in order. Example: 3.2.0 against 3.1.9
     * is true because 2 > 1; 3.1.2 against itself is false. Fewer than three parts or a non-number
     * throws, and the catch returns false.
     */
    fun checkneedUpdateApp(lastestversion: String, nowversion: String): Boolean {
        try {
            val lastest = lastestversion.split(".").toTypedArray()
            val now = nowversion.split(".").toTypedArray()

            if (lastest[0].toInt() > now[0].toInt()) {
                return true
            } else if (lastest[0].toInt() == now[0].toInt()) {
                if (lastest[1].toInt() > now[1].toInt()) {
                    return true
                } else if (lastest[1].toInt() == now[1].toInt()) {
                    if (lastest[2].toInt() > now[2].toInt()) {
                        return true
                    }
                }
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Fetched lazily by checkNetworkState or checkBackgroundData, whichever runs first.
     */
    var connectivityManager: ConnectivityManager? = null
    /**
     * Shows the no-network banner when the default network is lost and hides it when one becomes
     * available.
     */
    var networkcallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.d(TAG, "registerDefaultNetworkCallback onAvailable: $network")
            this@WebViewActivity.runOnUiThread {
                binding.webNoNetworkAlert.root.visibility = View.GONE
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Log.d(TAG, "registerDefaultNetworkCallback onLose : $network")
            this@WebViewActivity.runOnUiThread {
                binding.webNoNetworkAlert.root.visibility = View.VISIBLE
            }

        }

        override fun onUnavailable() {
            super.onUnavailable()
            Log.d(TAG, "registerDefaultNetworkCallback onUnavailable")
        }
    }

    /**
     * Sets the banner from the current connection, then registers the callback or unregisters it.
     * Registering the same callback a second time throws, so true belongs to onCreate and false to
     * onDestroy.
     */
    fun checkNetworkState(register: Boolean) {

        if (connectivityManager == null) {
            connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        // The banner is hidden only when there is an active network that reports itself connected.
        if (connectivityManager!!.activeNetworkInfo != null && connectivityManager!!.activeNetworkInfo?.isConnected!!) {

            runOnUiThread {
                binding.webNoNetworkAlert.root.visibility = View.GONE
            }
        } else {
            runOnUiThread {
                binding.webNoNetworkAlert.root.visibility = View.VISIBLE
            }
        }
        if (register){
            Log.d(TAG, "register checkNetworkState")
            connectivityManager!!.registerDefaultNetworkCallback(networkcallback)
        }else {
            Log.d(TAG, "unregister checkNetworkState")
            connectivityManager!!.unregisterNetworkCallback(networkcallback)
        }

    }

    /**
     * Opens the system screen for this app when data saver restricts its background data; the
     * other states only log.
     */
    fun checkBackgroundData(register: Boolean) {

        if (connectivityManager == null) {
            connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        when (connectivityManager?.restrictBackgroundStatus) {
           ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> {
               Log.d(TAG, "RESTRICT_BACKGROUND_STATUS_ENABLED")
               startActivity(Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", Uri.parse("package:" + this.packageName)))
           }
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> Log.d(TAG, "RESTRICT_BACKGROUND_STATUS_DISABLED")
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> Log.d(TAG, "RESTRICT_BACKGROUND_STATUS_WHITELISTED")
        }

    }




    /**
     * The keyboard is requested only when the view actually takes focus.
     */
    fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * HIDE_IMPLICIT_ONLY hides a keyboard shown with SHOW_IMPLICIT, as showSoftKeyboard does, but
     * leaves a keyboard the user opened explicitly.
     */
    fun hideSoftkeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Takes the first user-agent token containing Chrome and returns its major version. Example:
     * Chrome/120.0.6099.43 gives 120. No WebView or no such token gives an empty string.
     */
    fun getWebviewChromeVersion(): String {
        if (webview != null) {
            val str = webview!!.settings.userAgentString!!.split(" ")
            for (item in str) {
                if (item.contains("Chrome")) {
                    return (item.split("/")[1]).split(".")[0]
                }
            }
        }
        return ""
    }

    /**
     * Subtracts one for an answered dialog, and opens the close confirmation once the count is
     * below zero after a close request. Example: with one error dialog open, the close event
     * brings 1 to 0; answering that dialog brings 0 to -1 and the close confirmation appears.
     */
    fun checkCloseDialog() {
        dialog_count--
        Log.d(TAG, "dialog_count = $dialog_count")
        if (dialog_count < 0 && is_close) {
            CloseDialog()
        }
    }

    /**
     * Returning false leaves every menu item unhandled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }
}
