/*
 * Drives LoginActivity through LoginFlow against the test app's API. A correct password for alice
 * must end on a WebViewActivity whose loaded URL and stored login carry her employee id E1001, and
 * the app must send a device token of format USR. A wrong password, or a server that cannot be
 * reached, must show the login_fail toast and leave the login screen open.
 */
package tw.com.dalvelio.appstore.ui.activity

import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import com.miroto.eteam.ui.activity.WebViewActivity
import org.json.JSONObject
import tw.com.dalvelio.appstore.util.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.miroto.eteam.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class LoginActivityTest {
    @Test
    fun knownUserReachesWebPageBuiltFromLogin() {
        // Tokens already recorded are skipped later with drop(tokens), so only tokens sent by this
        // login count.
        val tokens = AppHarness.api.records("device/token").size
        val web = LoginFlow.loginAsAlice() as WebViewActivity
        assertTrue(shadowOf(web.webview).lastLoadedUrl.contains("?PLATFORM=android&EMAIL=${AppConfig.empTO!!.email}&USERID=E1001"))
        // The login is read back as JSON stored under the key "login" in the "login" preferences
        // file.
        val stored = JSONObject(web.getSharedPreferences("login", 0).getString("login", "")!!)
        assertEquals("E1001", stored.getString("empid"))
        LoginFlow.waitFor { AppHarness.api.records("device/token").drop(tokens).any { it["tokenformat"] == "USR" } } // sent from its own thread
        assertTrue(AppHarness.api.records("device/token").drop(tokens).any { it["tokenformat"] == "USR" })
    }

    @Test
    fun wrongPasswordShowsRefusal() {
        val login = AppHarness.launch() as LoginActivity
        LoginFlow.submit(login, "alice", "wrong-password")
        val refusal = login.getString(R.string.login_fail)
        LoginFlow.waitFor { ShadowToast.getTextOfLatestToast() == refusal }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun unreachableServerShowsRefusal() {
        // Port 1 on the loopback address is expected to refuse the connection, so the login fails
        // without any server answer.
        val login = AppHarness.launch(mapOf("web" to "https://127.0.0.1:1/api")) as LoginActivity
        LoginFlow.submit(login, "alice", "alice1234")
        val refusal = login.getString(R.string.login_fail)
        LoginFlow.waitFor { ShadowToast.getTextOfLatestToast() == refusal }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }
}
