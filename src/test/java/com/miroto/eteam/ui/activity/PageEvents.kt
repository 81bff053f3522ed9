/*
 * Drives a signed-in WebViewActivity the way its page would. signIn grants permissions and logs
 * in, alert and event hand text to the web chrome client's onJsAlert, and until polls a condition
 * while running the main looper. answerPermissions replies to the activity's last permission
 * request. alert and answerPermissions end by idling the main looper, so work the activity posted
 * is done before a test asserts.
 */
package com.miroto.eteam.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.JsResult
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.ui.activity.LoginFlow

/** The page's side of the WebViewActivity: signs in, hands text over as the page's alert(), and waits on what follows. */
object PageEvents {
    fun signIn(): WebViewActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
        return LoginFlow.loginAsAlice() as WebViewActivity
    }

    /**
     * ok is checked before each pass, so a condition that is already true returns without idling.
     * Otherwise each pass idles the main looper and sleeps 20 ms, and check throws "timed out"
     * once ms (15 s by default) has passed.
     */
    fun until(ms: Long = 15000, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun alert(page: WebViewActivity, text: String) {
        val rr = Class.forName("android.webkit.JsResult\$ResultReceiver")
        // JsResult needs a receiver of the hidden nested ResultReceiver type, so one is built by
        // reflection from a proxy that returns null for every call.
        val result = JsResult::class.java.getConstructor(rr).newInstance(Proxy.newProxyInstance(rr.classLoader, arrayOf(rr)) { _, _, _ -> null })
        shadowOf(page.webview).webChromeClient.onJsAlert(page.webview!!, "file:///", text, result)
        // Waits up to 10 s for each live JsAlertThread before the looper is idled.
        Thread.getAllStackTraces().keys.filterIsInstance<JsAlertThread>().forEach { it.join(10000) }
        ShadowLooper.idleMainLooper()
    }

    fun event(page: WebViewActivity, name: String, data: Any = "") = alert(page, JSONObject().put("eventName", name).put("data", data).toString())

    /** The user answers the system's permission dialog for the page's last request. */
    fun answerPermissions(page: WebViewActivity, result: Int) {
        val asked = shadowOf(page).lastRequestedPermission
        // Delivers the answer through the activity-result path under the framework's
        // permission-request key, giving every requested permission the same result.
        shadowOf(page).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size) { result }))
        ShadowLooper.idleMainLooper()
    }
}
