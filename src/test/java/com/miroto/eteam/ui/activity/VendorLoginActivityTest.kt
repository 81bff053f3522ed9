/*
 * Logs a vendor in by phone. The number is entered and a code requested. The code that
 * AppHarness.api recorded for that number under ValidatePhonelogin is then typed on the
 * verification screen. The web page the login leads to must load a URL for user E1002.
 */
package com.miroto.eteam.ui.activity

import android.view.View
import android.widget.EditText
import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.miroto.eteam.AppTestRunner
import org.robolectric.Shadows.shadowOf
import tw.com.dalvelio.appstore.ui.activity.LoginFlow

@RunWith(AppTestRunner::class)
class VendorLoginActivityTest {
    @Test
    fun phoneAndCodeLogIntoTheWebPage() {
        AppHarness.launch()
        val phone = Robolectric.buildActivity(VendorLoginActivity::class.java).setup().get()
        phone.findViewById<EditText>(R.id.vendor_login_edt_phone).setText("0911000002")
        phone.findViewById<View>(R.id.vendor_login_ui_send_code).performClick()
        LoginFlow.waitFor { phone.isFinishing }
        val verify = AppHarness.follow(phone) as VendorLoginVerificationActivity
        // last takes the newest code recorded for this phone, so earlier requests for it do not
        // interfere.
        val code = AppHarness.api.records("ValidatePhonelogin").last { it["phone"] == "0911000002" }["authcode"]
        verify.findViewById<EditText>(R.id.vendor_login_edt_authcode).setText(code)
        verify.findViewById<View>(R.id.vendor_login_btn_send_verification).performClick()
        LoginFlow.waitFor { verify.isFinishing }
        val web = AppHarness.follow(verify) as WebViewActivity
        assertTrue(shadowOf(web.webview).lastLoadedUrl.contains("&USERID=E1002"))
    }
}
