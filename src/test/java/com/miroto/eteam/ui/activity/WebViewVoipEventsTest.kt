/*
 * Drives WebViewActivity's call events from the page (webrtc dial, VoiceCall, SipCall, PlayBusy)
 * through PageEvents. It checks the JavaScript the activity sends back, the screens it starts for
 * a result, the broadcasts it sends and the AppConfig.is_Call flag. Encrypted events are built by
 * secret() with Const.VoipAES_KEY. Started screens are opened with Robolectric so their text can
 * be checked and their buttons clicked. The last two tests run WebResponseCallThread and
 * WebResponseSipThread directly, including a run where permissions are first denied and granted
 * later.
 */
package com.miroto.eteam.ui.activity

import android.app.Activity
import com.miroto.eteam.voip.RTCActivity
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import android.view.View
import com.miroto.eteam.R
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.miroto.eteam.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import tw.com.dalvelio.appstore.util.AppConfig

/** The page's call events, each handed over as the page's alert() to the WebViewActivity the launcher leads to. */
@RunWith(AppTestRunner::class)
class WebViewVoipEventsTest {
    /**
     * The signed-in activity from signIn; every helper below reads it.
     */
    private lateinit var page: WebViewActivity
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Falls back to an empty string so contains and startsWith can be polled before any script has
     * run.
     */
    private val sent get() = shadowOf(page.webview).lastEvaluatedJavascript ?: ""

    @Before
    fun signIn() {
        page = PageEvents.signIn()
        // Cleared before each test because the call flows below set it, and several tests assert
        // on its value.
        AppConfig.is_Call = false
        // Sent before any test event, as the page does once loaded.
        event("documentready")
    }

    /**
     * Polls ok through PageEvents until it returns true.
     */
    private fun until(ok: () -> Boolean) = PageEvents.until(ok = ok)
    private fun event(name: String, data: Any = "") = PageEvents.event(page, name, data)

    /** The page's "###" data: AES/ECB/PKCS5 under the shared key, Base64. */
    private fun secret(vararg kv: Pair<String, String>): String {
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding")
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Const.VoipAES_KEY.toByteArray(), "AES"))
        // The JSON text of the pairs is encrypted, Base64-encoded and given the "###" prefix; for
        // example, secret("type" to "hangup") yields "###" followed by the Base64 of the
        // ciphertext of {"type":"hangup"}.
        return "###" + Base64.getEncoder().encodeToString(aes.doFinal(JSONObject(kv.toMap()).toString().toByteArray()))
    }

    /** The screen the page started for a result (drops those started without one). */
    private fun started(): ShadowActivity.IntentForResult {
        var next: ShadowActivity.IntentForResult? = null
        // Each read pops one recorded start, so entries with requestCode -1 (plain startActivity
        // calls) are consumed and polling continues until a start for a result appears.
        until { next = shadowOf(page).nextStartedActivityForResult; next != null && next!!.requestCode != -1 }
        return next!!
    }

    /** Opens the screen the page started, as Android would. */
    private fun open(call: ShadowActivity.IntentForResult): Activity =
        Robolectric.buildActivity(Class.forName(call.intent.component!!.className).asSubclass(Activity::class.java), call.intent).setup().get()

    /**
     * Searches the whole decor view for views whose text matches and returns them; the list is
     * empty when the text is not on screen.
     */
    private fun shown(screen: Activity, text: String) =
        ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * True once the app has broadcast an intent whose action and "action" extra are both CANCEL;
     * used after a hangup to show the call was cancelled.
     */
    private fun cancelSent() = app.broadcastIntents.any { it.action == "CANCEL" && it.getStringExtra("action") == "CANCEL" }

    @Test
    fun dialWithoutAddressAnswersNoSipUri() {
        // An empty toURI and empty pstnNumbers give the dial no address at all.
        event("webrtc", JSONObject().put("type", "dial").put("toURI", "").put("pstnNumbers", ""))
        until { sent.contains("No SIPURI") }
        // The reply goes through receiveFromNative under the event name "webrtcreulst", spelled as
        // the app spells it.
        assertTrue(sent.startsWith("receiveFromNative(\"webrtcreulst\""))
    }

    @Test
    fun dialOpensOutgoingCallScreenThatHangsUp() {
        event("webrtc", JSONObject().put("type", "dial").put("toURI", "sip:2301@pbx.example").put("pstnNumbers", "0223456789"))
        val call = started()
        // WEBcall is the request code the activity uses for outgoing dial screens.
        assertEquals(WEBcall, call.requestCode)
        assertEquals(VoipConnect::class.java.name, call.intent.component!!.className)
        until { sent.contains("dialrequest") }
        // The result JSON is embedded as a string literal inside the JavaScript call, so its
        // quotes arrive backslash-escaped.
        assertTrue(sent.contains("\\\"result\\\": true"))
        val screen = open(call)
        // The screen must show both the SIP URI and the PSTN number taken from the dial event.
        assertTrue(shown(screen, "sip:2301@pbx.example").isNotEmpty() && shown(screen, "0223456789").isNotEmpty())
        // single() also asserts that there is exactly one view with this label.
        shown(screen, "Hang up").single().performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun voiceCallConfirmOpensAutoAnsweredScreenThatDialAndHangupClose() {
        event("VoiceCall", secret("type" to "voipconfirm", "uniqueReqID" to "20261212220000"))
        val call = started()
        assertEquals(AppConfig.requestVoipConfirm, call.requestCode)
        assertEquals(VoipIncoming::class.java.name, call.intent.component!!.className)
        // auto_reply true means the incoming screen answers by itself rather than waiting for the
        // user.
        assertTrue(call.intent.getBooleanExtra("auto_reply", false))
        val info = call.intent.getSerializableExtra("content") as VoipInfo
        assertEquals(AppConfig.uid, info.uid)
        // The screen's uniqueReqID is non-empty and does not contain the ID the page sent, so the
        // activity makes its own ID instead of passing on the page's.
        assertTrue(info.uniqueReqID!!.isNotEmpty() && !info.uniqueReqID!!.contains("20261212220000"))
        val screen = open(call)
        // The caller address shown does not come from the event, which carries only type and
        // uniqueReqID.
        assertTrue(shown(screen, "caller@sip.example").isNotEmpty())
        // The confirm alone does not mark a call in progress; the dial event below sets is_Call.
        assertFalse(AppConfig.is_Call)
        event("VoiceCall", secret("type" to "dial", "toURI" to "sip:2301@pbx.example"))
        until { sent.contains("dialrequest") }
        assertTrue(AppConfig.is_Call)
        // A hangup must close the open screen, broadcast CANCEL and clear is_Call.
        event("VoiceCall", secret("type" to "hangup"))
        until { screen.isFinishing }
        assertTrue(cancelSent())
        assertFalse(AppConfig.is_Call)
    }

    @Test
    fun playBusyPlaysTheBusyToneUnlessRejected() {
        event("PlayBusy", secret("type" to "confirmreject"))
        // The log line is the only visible sign that confirmreject was handled, so the test waits
        // for it before checking that no busy tone played.
        until { ShadowLog.getLogsForTag("WebViewActivity").any { it.msg.contains("confirmreject") } }
        assertFalse(shadowOf(page.sound.soundpool).wasResourcePlayed(R.raw.busy))
        event("PlayBusy", secret("type" to "busy"))
        until { shadowOf(page.sound.soundpool).wasResourcePlayed(R.raw.busy) }
    }

    @Test
    fun sipCallConfirmOpensCallerScreenThatTheHangupCloses() {
        // The caller screen below must show this mapped name, so the caller's name is looked up
        // through TempEmpTO.list.
        TempEmpTO.list["12"] = "Bob"
        event("SipCall", secret("type" to "voipconfirm", "uniqueReqID" to "20261212220000"))
        val call = started()
        assertEquals(AppConfig.requestVoipConfirm, call.requestCode)
        assertEquals(VoipComing::class.java.name, call.intent.component!!.className)
        assertTrue(call.intent.getStringExtra("uniqueReqID")!!.isNotEmpty())
        val screen = open(call)
        assertTrue(shown(screen, "Bob").isNotEmpty())
        // Set by hand to stand for a call in progress, so the hangup's reset to false can be seen.
        AppConfig.is_Call = true
        event("SipCall", secret("type" to "hangup"))
        until { screen.isFinishing }
        assertTrue(cancelSent())
        assertFalse(AppConfig.is_Call)
    }

    @Test
    fun outgoingCallThreadsTellThePageOfThisCallAndOpenTheirScreens() {
        // The thread constructors take Ref.ObjectRef holders; one formatter holder is shared by
        // both dials.
        val time = Ref.ObjectRef<SimpleDateFormat>().apply { element = SimpleDateFormat("yyyyMMddHHmmss") }
        // Starts a call thread with call data (chat ID plus two participants) and a prior JSON
        // whose callSessionId is "earlier". It waits for the screen the thread starts and returns
        // the last script together with that screen's class name.
        fun dial(thread: (Ref.ObjectRef<String>, Ref.ObjectRef<JSONObject>) -> Thread, chat: String): Pair<String, String> {
            val id = Ref.ObjectRef<String>()
            thread(Ref.ObjectRef<String>().apply { element = "$chat###E1001#Alice Lin###E1002#Bob Wu" },
                Ref.ObjectRef<JSONObject>().apply { element = JSONObject().put("callSessionId", "earlier") }).also { it.start() }
            var screen: android.content.Intent? = null
            // The thread starts its screen on its own schedule, so the recorded starts are polled.
            until { screen = app.nextStartedActivity; screen != null }
            return sent to screen!!.component!!.className
        }
        val (rtc, rtcScreen) = dial({ d, to -> WebResponseCallThread(Ref.ObjectRef(), time, page, d, to) }, "chat7")
        assertTrue(rtc, rtc.startsWith("receiveFromNative(\"webrtc\"") && rtc.contains("chat7"))
        assertEquals(SingleCallActivtiy::class.java.name, rtcScreen)
        val (sip, sipScreen) = dial({ d, to -> WebResponseSipThread(Ref.ObjectRef(), time, page, d, to) }, "chat8")
        // The sipcall payload must not carry the prior callSessionId, so the thread does not reuse
        // the session ID it was handed.
        assertTrue(sip, sip.startsWith("receiveFromNative(\"sipcall\"") && sip.contains("chat8") && !sip.contains("earlier"))
        assertEquals(RTCActivity::class.java.name, sipScreen)
    }

    @Test
    fun sipCallGrantedLaterTellsThePageAndOpensTheSipScreen() {
        // With every permission the page asks for denied, the thread has to request them before it
        // can proceed.
        app.denyPermissions(*page.permissions)
        // Remembered so that only a new request object (compared by identity) ends the wait below.
        val before = shadowOf(page).lastRequestedPermission
        WebResponseSipThread(Ref.ObjectRef(), Ref.ObjectRef<SimpleDateFormat>().apply { element = SimpleDateFormat("yyyyMMddHHmmss") }, page,
            Ref.ObjectRef<String>().apply { element = "chat9###E1001#Alice Lin###E1002#Bob Wu" }, Ref.ObjectRef<JSONObject>().apply { element = JSONObject() }).start()
        until { shadowOf(page).lastRequestedPermission.let { it != null && it !== before } }
        app.grantPermissions(*page.permissions)
        // Delivers the grant to the activity's permission result; the test then expects the script
        // and screen start that complete the call.
        PageEvents.answerPermissions(page, android.content.pm.PackageManager.PERMISSION_GRANTED)
        var screen: android.content.Intent? = null
        until { screen = app.nextStartedActivity; screen != null }
        // The script text doubles as the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(sent, sent.startsWith("receiveFromNative(\"sipcall\"") && sent.contains("chat9"))
        assertEquals(RTCActivity::class.java.name, screen!!.component!!.className)
    }
}
