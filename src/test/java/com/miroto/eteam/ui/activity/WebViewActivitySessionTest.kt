/*
 * Checks three WebViewActivity session behaviours under Robolectric, each starting from an
 * activity that is already signed in. The page's logout event must lead back to the login screen
 * with the email prefilled and the stored login removed. Starting the page must send the device
 * and FCM token registrations to the harness API. The WebView must refuse mixed content and filter
 * media permission requests by origin.
 */
package com.miroto.eteam.ui.activity

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebSettings
import android.widget.EditText
import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.miroto.eteam.AppTestRunner
import tw.com.dalvelio.appstore.ui.activity.LoginActivity
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

@RunWith(AppTestRunner::class)
class WebViewActivitySessionTest {
    @Test
    fun logoutReturnsToLoginWithTheEmailFilled() {
        val web = LoginFlow.loginAsAlice() as WebViewActivity
        // The email is read before the logout event, so the expected value does not depend on what
        // logging out does to AppConfig.empTO.
        val email = AppConfig.empTO!!.email
        // Logout arrives as the same JSON event string that webResponse parses for every page
        // event.
        web.webResponse("""{"eventName":"logout"}""")
        val login = AppHarness.follow(web) as LoginActivity
        // Flushes pending data binding so the EditText holds its bound text before it is read.
        login.binding.executePendingBindings()
        assertEquals(email, login.findViewById<EditText>(R.id.ui_mail).text.toString())
        // The "login" key in the "login" preferences holds the stored session; its absence shows
        // that logout removed it.
        assertFalse(web.getSharedPreferences("login", 0).contains("login"))
    }

    @Test
    fun webPageStartRegistersDeviceAndFcmToken() {
        val api = AppHarness.api
        // Counts are taken before logging in, so the size comparison and drop(tokens) look only at
        // records this login adds.
        val (devices, tokens) = api.records("user/device").size to api.records("device/token").size
        // The token is set before login so the page-start registration has one to send; finally
        // puts null back for other tests.
        AppConfig.fcmToken = "fcm-token-1"
        try {
            LoginFlow.loginAsAlice() as WebViewActivity
            // Both conditions are awaited because the device and token registrations are separate
            // requests that may finish in either order.
            LoginFlow.waitFor { api.records("user/device").size > devices && api.records("device/token").drop(tokens).any { it["tokenformat"] == "FCM" } }
            assertEquals("E1001", api.records("user/device").last()["userid"])
            assertTrue(api.records("device/token").drop(tokens).any { it["tokenformat"] == "FCM" && it["token"] == "fcm-token-1" })
        } finally {
            AppConfig.fcmToken = null
        }
    }

    @Test
    fun pageGetsNoMixedContentAndMediaOnlyForTheAppsOwnSiteAsHeld() {
        val web = PageEvents.signIn() // holds RECORD_AUDIO, not CAMERA
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webview!!.settings.mixedContentMode)
        fun ask(origin: String): List<String>? {
            var granted: List<String>? = null
            // Calls the chrome client the activity installed directly; the request records grant
            // or deny in granted, so null means neither was called.
            shadowOf(web.webview).webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<out String>) { granted = resources.toList() }
                override fun deny() { granted = emptyList() }
            })
            // Runs anything the client posted to the main thread before granted is read.
            ShadowLooper.idleMainLooper()
            return granted
        }
        val site = Uri.parse(AppHarness.api.apiBase())
        // The app's own origin is the scheme and authority of the API base; only audio is granted,
        // because only RECORD_AUDIO is held, and video is dropped without refusing the whole
        // request.
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), ask("${site.scheme}://${site.authority}"))
        // Any other origin is denied, which shows up as an empty list rather than null.
        assertEquals(emptyList<String>(), ask("https://elsewhere.example"))
    }
}
