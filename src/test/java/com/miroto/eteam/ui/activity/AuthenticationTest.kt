/*
 * Walks the PIN flow end to end: a PIN set right after login, asked for on the next launch, then
 * changed from the web page. type presses keypad buttons one digit at a time and idles the looper;
 * confirm presses the positive button of the latest AlertDialog. The last check compares the
 * stored file with SecurityHelper's MD5 of the new PIN.
 */
package com.miroto.eteam.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.miroto.eteam.AppHarness
import com.miroto.eteam.R
import com.miroto.eteam.util.SecurityHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.miroto.eteam.AppTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper

@RunWith(AppTestRunner::class)
class AuthenticationTest {
    private val keys = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)

    private fun type(a: Activity, pin: String) {
        // keys is indexed by digit, so '7' - '0' = 7 picks R.id.button7.
        pin.forEach { a.findViewById<TextView>(keys[it - '0']).performClick() }
        ShadowLooper.idleMainLooper()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pinSetAtLoginIsAskedOnResumeAndCanBeReset() {
        val set = LoginFlow.loginAsAlice(pin = true) as Authentication
        type(set, "1234")
        // The PIN is entered twice, then the dialog accepts it.
        type(set, "1234")
        confirm()
        assertTrue(AppHarness.follow(set) is WebViewActivity)

        AppConfig.app_lock = true // the next start of the process
        val ask = AppHarness.launch() as Authentication
        type(ask, "0000")
        assertEquals("Wrong PIN.", ask.findViewById<TextView>(R.id.tv_result).text.toString())
        // The wrong attempt is counted once before the right PIN finishes the screen.
        assertEquals(1, ask.AUTHENTICATION_TYPE_COUNT)
        type(ask, "1234")
        assertTrue(ask.isFinishing)

        AppConfig.webViewActivity!!.webResponse("""{"eventName":"resetpin"}""")
        val reset = AppHarness.follow(AppConfig.webViewActivity!!) as Authentication
        // Reset asks for the current PIN once, then the new one twice.
        type(reset, "1234")
        type(reset, "5678")
        type(reset, "5678")
        confirm()
        assertTrue(reset.isFinishing)
        assertEquals(SecurityHelper().encryptMd5("5678"), FileHelper.readRelativeFile(AppConfig.authencationFile)!!.trim())
    }
}
