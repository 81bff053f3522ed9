/*
 * Checks how the signed-in WebViewActivity answers each event its page sends. Every event is a
 * JSON alert text with eventName and data, handed over through PageEvents. The activity's reply is
 * read as the last JavaScript it evaluated, a receiveFromNative call. Other checks read started
 * activities, preferences, vibration patterns, sounds, dialogs, and the upload and download
 * records of AppHarness.api. A fresh page is signed in before each test.
 */
package com.miroto.eteam.ui.activity

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.util.VibrationHelper
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper

/** The page's events, each handed over as the page's alert() to the WebViewActivity the launcher leads to. */
@RunWith(AppTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WebPageEventsTest {
    private lateinit var page: WebViewActivity
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Empty before any script runs, so contains and startsWith checks fail rather than throw.
     */
    private val sent get() = shadowOf(page.webview).lastEvaluatedJavascript ?: ""

    @Before
    fun signIn() {
        page = PageEvents.signIn()
    }

    private fun until(ms: Long = 15000, ok: () -> Boolean) = PageEvents.until(ms, ok)
    private fun alert(text: String) = PageEvents.alert(page, text)
    private fun event(name: String, data: Any = "") = PageEvents.event(page, name, data)
    /**
     * Builds the exact call the activity evaluates, with both arguments JSON-quoted. For example,
     * js("back", "") gives receiveFromNative("back","");.
     */
    private fun js(method: String, data: String) = "receiveFromNative(${JSONObject.quote(method)},${JSONObject.quote(data)});"
    private fun clickYes() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /**
     * The login preference holds a JSON string; !! fails the test if it is missing.
     */
    private fun login() = JSONObject(page.getSharedPreferences("login", 0).getString("login", "")!!)

    @Test
    fun documentReadySendsQueuedMessagesAndHidesVersion() {
        // Once documentready flushes the queue, the last queued message must be the last script
        // evaluated.
        val last = page.sendtoweblist.last()
        event("documentready")
        assertTrue(page.sendtoweblist.isEmpty())
        assertEquals(js(last.method!!, last.data!!), sent)
        assertEquals(View.GONE, page.binding.uiVersion.visibility)
    }

    @Test
    fun titleDialogOpensWithKeyboardBarAndClosesAfterConfirm() {
        event("opentitledialog", JSONObject().put("weburl", "https://127.0.0.1/doc").put("title", "Doc").put("needkeyboard", true).put("needRefresh", true))
        val started = shadowOf(page).nextStartedActivityForResult
        // The dialog must be started for a result with request code 667, and is then built from
        // that intent as its own WebViewActivity.
        assertEquals(667, started.requestCode)
        val dialog = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        assertEquals("https://127.0.0.1/doc", shadowOf(dialog.webview).lastLoadedUrl)
        assertEquals("Doc", dialog.binding.uiCloseBarTitle.text.toString())
        assertEquals(View.VISIBLE, dialog.binding.uiWatermark.root.visibility)
        // The keyboard bar's text box sends typed text to the page as pastetordp.
        dialog.binding.uiCloseBarKeyboard.performClick()
        dialog.binding.uiTextEdittext.setText("hi")
        dialog.binding.uiTextSend.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(js("pastetordp", "hi"), shadowOf(dialog.webview).lastEvaluatedJavascript)
        // Closing asks for confirmation; only after Yes does the dialog send disconnecttordp and
        // finish.
        dialog.binding.uiCloseBtn.performClick()
        ShadowLooper.idleMainLooper()
        clickYes()
        ShadowLooper.idleMainLooper()
        assertEquals(js("disconnecttordp", ""), shadowOf(dialog.webview).lastEvaluatedJavascript)
        assertTrue(dialog.isFinishing)
        // Returning result code 666 for that intent must reload the main page exactly once.
        shadowOf(page).receiveResult(started.intent, 666, null)
        assertEquals(1, shadowOf(page.webview).reloadInvocations)
    }

    @Test
    fun closeBarShiftButtonOpensTheCameraAgainOnceItHasClosed() {
        app.grantPermissions(Manifest.permission.CAMERA)
        shadowOf(page.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        event("opentitledialog", JSONObject().put("weburl", "https://127.0.0.1/doc").put("needkeyboard", true))
        val dialog = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent).setup().get()
        // Each round ends by returning RESULT_OK for the camera, so the second click checks that a
        // camera that has closed can be opened again.
        repeat(2) {
            dialog.binding.uiCloseBarShift.performClick()
            var camera: ShadowActivity.IntentForResult? = null
            // nextStartedActivityForResult pops one entry per call, so other started activities
            // are skipped until CameraActivity appears.
            until { camera = shadowOf(dialog).nextStartedActivityForResult?.takeIf { it.intent.component?.className == CameraActivity::class.java.name }; camera != null }
            shadowOf(dialog).receiveResult(camera!!.intent, Activity.RESULT_OK, null)
        }
    }

    @Test
    fun vibrationAndSoundsFollowThePage() {
        event("vibrate", "heavy")
        // Patterns are in milliseconds: heavy gives [10, 300] and a new message [10, 100].
        assertArrayEquals(longArrayOf(10, 300), shadowOf(VibrationHelper.vibrator).pattern)
        event("newmessage")
        assertArrayEquals(longArrayOf(10, 100), shadowOf(VibrationHelper.vibrator).pattern)
        event("sound", "confirm")
        assertTrue(shadowOf(page.sound.soundpool).wasResourcePlayed(R.raw.confirm))
    }

    @Test
    fun openUrlTelLinksBackKeyAndExit() {
        event("documentready")
        event("openurl", " www.example.com ")
        assertEquals(Uri.parse("http://www.example.com"), app.nextStartedActivity.data)
        // tel links are intercepted by the web view client and turned into a dial intent rather
        // than loaded.
        shadowOf(page.webview).webViewClient.shouldOverrideUrlLoading(page.webview!!, "tel://0911000001")
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)
        // Back is handed to the page as a back call rather than closing the activity.
        page.onBackPressed()
        assertEquals(js("back", ""), sent)
        event("exitapp")
        assertTrue(page.isFinishing)
    }

    @Test
    fun tokensAccountSiteAndPin() {
        event("documentready")
        event("GetToken")
        // GetToken replies with the stored API token; SetToken must then replace it in the login
        // preference.
        assertTrue(sent.startsWith("receiveFromNative(\"ApiToken\"") && sent.contains(AppConfig.empTO!!.apiToken!!))
        event("SetToken", JSONObject().put("refreshToken", "r2").put("apiToken", "a2").toString())
        assertEquals("a2", login().getString("apiToken"))
        event("GetAccountInfo")
        assertTrue(sent.startsWith("receiveFromNative(\"AccountInfo\""))
        event("GetAppInfo")
        assertTrue(sent.startsWith("receiveFromNative(\"AppInfo\"") && sent.contains("alice"))
        // SetPteamSite must store the given web address under the url preferences, and
        // GetPteamSite must report the broker back.
        val web = AppHarness.api.apiBase()
        event("SetPteamSite", JSONObject().put("web", web).put("broker", "127.0.0.1"))
        assertEquals(web, page.getSharedPreferences("url", 0).getString("web", null))
        event("GetPteamSite")
        assertTrue(sent.startsWith("receiveFromNative(\"GetPteamSite\"") && sent.contains("127.0.0.1"))
        // enablepin and disablepin flip isAuthentication in the login preference. resetpin starts
        // Authentication for a result in the AUTHENTICATION_RESET state.
        event("enablepin")
        assertTrue(login().getBoolean("isAuthentication"))
        event("disablepin")
        assertTrue(!login().getBoolean("isAuthentication"))
        event("resetpin")
        val pin = shadowOf(page).nextStartedActivityForResult
        assertEquals(Authentication::class.java.name, pin.intent.component!!.className)
        assertEquals(AppConfig.AUTHENTICATION_RESET, pin.intent.getIntExtra("AUTHENTICATION_STATE", 0))
    }

    @Test
    fun albumPhotoIsUploadedAndResultSentToPage() {
        event("documentready")
        event("uploadfile", JSONObject().put("chatid", "c1"))
        // Item 1 of the source chooser opens ImagePickerActivity; the camera test uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val picker = shadowOf(page).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        val photo = File(page.cacheDir, "pick.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        until { sent.contains("uploadresult") }
        val upload = AppHarness.api.records("UploadFile/Upload").last()
        // The upload's jsonString wraps the event data in a JSON array.
        assertEquals("[{\"chatid\":\"c1\"}]", upload["jsonString"])
        assertTrue(File(upload["file"]!!).length() > 0)
        // The reply's JSON sits inside the quoted second argument, so its quotes appear escaped as
        // \".
        assertTrue(sent.contains("\\\"result\\\":\\\"true\\\""))
    }

    @Test
    fun blockedCameraIsOpenedAfterCameraControlAndPhotoUploaded() {
        event("documentready")
        app.grantPermissions(Manifest.permission.CAMERA)
        val dpm = page.getSystemService(DevicePolicyManager::class.java)
        val admin = ComponentName(page, WebViewActivity::class.java)
        shadowOf(dpm).setActiveAdmin(admin)
        // Device policy disables the camera before the upload event. Picking the camera item must
        // then call App/ControlCamera, after which the test enables the camera again.
        dpm.setCameraDisabled(admin, true)
        event("uploadfile", JSONObject().put("chatid", "c1"))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        until { AppHarness.api.records("App/ControlCamera").isNotEmpty() }
        dpm.setCameraDisabled(admin, false)
        var started: ShadowActivity.IntentForResult? = null
        // Each poll pops one started activity, so ?: started keeps a match found by an earlier
        // poll.
        until { started = shadowOf(page).nextStartedActivityForResult?.takeIf { it.requestCode == page.REQUEST_CAMERA_GET } ?: started; started != null }
        assertEquals(CameraActivity::class.java.name, started!!.intent.component!!.className)
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started!!.intent).setup().get()
        // Capturing then uploading must send the photo with the same chat data and tell the page
        // uploadresult.
        camera.binding.btnCapturePort.performClick()
        camera.binding.btnUpload.performClick()
        until { sent.contains("uploadresult") }
        assertEquals("[{\"chatid\":\"c1\"}]", AppHarness.api.records("UploadFile/Upload").last()["jsonString"])
        // the camera closes on its own thread's answer, after the page is told
        until { camera.isFinishing }
    }

    @Test
    fun updateResDownloadsUnpacksAndReloads() {
        until { page.binding.uiInit.visibility == View.GONE }
        val zip = "App/download/www_20250101.zip"
        // Downloads already recorded for this zip are counted, so the check below sees a new one.
        val downloads = AppHarness.api.records(zip).size
        // An old version name and a deleted www folder force a fresh download and unpack. Loading
        // about:blank lets the later load of AppConfig.url be observed.
        FileHelper.Static.writeRelativeFile(AppConfig.versionFile, "www_old")
        File(FileHelper.Static.getLocation("www")).deleteRecursively()
        page.webview!!.loadUrl("about:blank")
        event("updateres")
        until { AppHarness.api.records(zip).size > downloads && shadowOf(page.webview).lastLoadedUrl == AppConfig.url }
        assertEquals("www_20250101", FileHelper.Static.readRelativeFile(AppConfig.versionFile)!!.trim())
        assertTrue(File(FileHelper.Static.getLocation("www/index.html")).readText().contains("www_20250101"))
    }

    @Test
    fun unknownEventIsOnlyLogged() {
        val json = JSONObject().put("eventName", "nosuchevent").put("data", "x").toString()
        // An unknown eventName must only log the full JSON text under the WebViewActivity tag.
        alert(json)
        assertTrue(ShadowLog.getLogsForTag("WebViewActivity").any { it.msg == json })
    }

    @Test
    fun plainTextShowsAsThePagesAlert() {
        // Text that is not event JSON must show in a native alert dialog, with the text as its
        // message.
        alert("Hello from the page")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Hello from the page", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
