/*
 * Launches the app twice in one test. With no stored login it ends on LoginActivity, the login URL
 * is built from the local API base, the network flag is on and ICE servers from the server get
 * stored. A stored "login" JSON carrying this device's AppConfig.uid then makes the next launch
 * open WebViewActivity directly, load that employee and open its URL with an appVer parameter
 * added.
 */
package com.miroto.eteam

import com.miroto.eteam.ui.activity.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import tw.com.dalvelio.appstore.ui.activity.LoginActivity
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

@RunWith(AppTestRunner::class)
class MyApplicationTest {
    @Test
    fun startGoesToLoginThenStraightToWebOnceThisDeviceHasALogin() {
        assertTrue(AppHarness.launch() is LoginActivity)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AppHarness.api.apiBase() + "/login", AppConfig.serverHelper!!.loginUrl)
        assertEquals(true, AppConfig.hasNetwork.get())
        // The IceServer preference is written later, so the test waits for the key before reading
        // it.
        LoginFlow.waitFor { app.getSharedPreferences("IceServer", 0).contains("IceServer") }
        assertTrue(app.getSharedPreferences("IceServer", 0).getString("IceServer", "")!!.contains("stun:127.0.0.1:3478"))

        val login = JSONObject().put("empid", "E1002").put("email", "bob@example.com").put("isAuthentication", false)
            .put("url", "file:///www/index.html?PLATFORM=android&USERID=E1002").put("uuid", AppConfig.uid)
        app.getSharedPreferences("login", 0).edit().putString("login", login.toString()).commit()
        assertTrue(AppHarness.launch() is WebViewActivity)
        assertEquals("E1002", AppConfig.empTO!!.empid)
        assertTrue(AppConfig.url!!.startsWith("file:///www/index.html?PLATFORM=android&USERID=E1002&appVer="))
    }
}
