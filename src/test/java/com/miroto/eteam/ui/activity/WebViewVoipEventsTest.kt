package com.miroto.eteam.ui.activity

import android.Manifest
import android.webkit.JsResult
import com.miroto.eteam.R
import com.miroto.eteam.voip.RTCActivity
import java.lang.reflect.Proxy
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.util.AppConfig

/** The page's call events, each handed over as the page's alert() to the WebViewActivity the launcher leads to. */
@RunWith(RobolectricTestRunner::class)
class WebViewVoipEventsTest {
    private lateinit var page: WebViewActivity
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val sent get() = shadowOf(page.webview).lastEvaluatedJavascript ?: ""

    @Before
    fun signIn() {
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
        page = LoginFlow.loginAsAlice() as WebViewActivity
        AppConfig.is_Call = false
        event("documentready")
    }

    private fun until(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun event(name: String, data: Any = "") {
        val rr = Class.forName("android.webkit.JsResult\$ResultReceiver")
        val result = JsResult::class.java.getConstructor(rr).newInstance(Proxy.newProxyInstance(rr.classLoader, arrayOf(rr)) { _, _, _ -> null })
        val text = JSONObject().put("eventName", name).put("data", data).toString()
        shadowOf(page.webview).webChromeClient.onJsAlert(page.webview!!, "file:///", text, result)
        ShadowLooper.idleMainLooper()
    }

    /** The page's "###" data: AES/ECB/PKCS5 under the shared key, Base64. */
    private fun secret(vararg kv: Pair<String, String>): String {
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding")
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Const.VoipAES_KEY.toByteArray(), "AES"))
        return "###" + Base64.getEncoder().encodeToString(aes.doFinal(JSONObject(kv.toMap()).toString().toByteArray()))
    }

    /** The screen the page started for a result (drops those started without one). */
    private fun started(): ShadowActivity.IntentForResult {
        var next: ShadowActivity.IntentForResult? = null
        until { next = shadowOf(page).nextStartedActivityForResult; next != null && next!!.requestCode != -1 }
        return next!!
    }

    private fun cancelSent() = app.broadcastIntents.any { it.action == "CANCEL" && it.getStringExtra("action") == "CANCEL" }

    @Test
    fun dialWithoutAddressAnswersNoSipUri() {
        event("webrtc", JSONObject().put("type", "dial").put("toURI", "").put("pstnNumbers", ""))
        until { sent.contains("No SIPURI") }
        assertTrue(sent.startsWith("receiveFromNative(\"webrtcreulst\""))
    }

    @Test
    fun dialOpensOutgoingCallScreen() {
        event("webrtc", JSONObject().put("type", "dial").put("toURI", "sip:200@127.0.0.1").put("pstnNumbers", "0911000001"))
        val call = started()
        assertEquals(WEBcall, call.requestCode)
        assertEquals(RTCActivity::class.java.name, call.intent.component!!.className)
        assertFalse(call.intent.getBooleanExtra("is_called", true))
        assertEquals("sip:200@127.0.0.1", JSONObject(call.intent.getStringExtra("content")!!).getString("toURI"))
        until { sent.contains("dialrequest") }
        assertTrue(sent.contains("\\\"result\\\": true"))
    }

    @Test
    fun voiceCallDialHangupAndAutoAnsweredConfirm() {
        event("VoiceCall", secret("type" to "dial", "toURI" to "sip:200@127.0.0.1"))
        until { sent.contains("dialrequest") }
        assertTrue(AppConfig.is_Call)
        event("VoiceCall", secret("type" to "hangup"))
        until { cancelSent() }
        assertFalse(AppConfig.is_Call)
        event("VoiceCall", secret("type" to "voipconfirm", "uniqueReqID" to "20261212220000"))
        val call = started()
        assertEquals(AppConfig.requestVoipConfirm, call.requestCode)
        assertEquals(SingleCallActivtiy::class.java.name, call.intent.component!!.className)
        assertTrue(call.intent.getBooleanExtra("auto_reply", false))
        val info = call.intent.getSerializableExtra("content") as VoipInfo
        assertEquals(AppConfig.uid, info.uid)
        assertTrue(info.uniqueReqID!!.isNotEmpty() && !info.uniqueReqID!!.contains("20261212220000"))
    }

    @Test
    fun playBusyPlaysTheBusyToneUnlessRejected() {
        event("PlayBusy", secret("type" to "confirmreject"))
        until { ShadowLog.getLogsForTag("WebViewActivity").any { it.msg.contains("confirmreject") } }
        assertFalse(shadowOf(page.sound.soundpool).wasResourcePlayed(R.raw.busy))
        event("PlayBusy", secret("type" to "busy"))
        until { shadowOf(page.sound.soundpool).wasResourcePlayed(R.raw.busy) }
    }

    @Test
    fun sipCallHangupEndsCallAndConfirmOpensIncomingScreen() {
        AppConfig.is_Call = true
        event("SipCall", secret("type" to "hangup"))
        until { cancelSent() }
        assertFalse(AppConfig.is_Call)
        TempEmpTO.list["12"] = "Bob"
        event("SipCall", secret("type" to "voipconfirm", "uniqueReqID" to "20261212220000"))
        val call = started()
        assertEquals(AppConfig.requestVoipConfirm, call.requestCode)
        assertEquals(RTCActivity::class.java.name, call.intent.component!!.className)
        assertEquals("Bob", call.intent.getStringExtra("caller"))
        assertTrue(call.intent.getStringExtra("uniqueReqID")!!.isNotEmpty())
    }
}
