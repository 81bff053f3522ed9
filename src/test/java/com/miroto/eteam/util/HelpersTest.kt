/*
 * Covers four small helpers: Waiting's dot animation stops when asked, and WaterMark's clock stops
 * updating once its activity is destroyed. SIMHelper passes the caller's request code to the
 * phone-state permission request. WebHelper.uploadAttach reports failure through its completion
 * callback, both for an error reply from the server and for a host that cannot be reached.
 */
package com.miroto.eteam.util

import android.app.Activity
import android.os.Looper
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.databinding.WaitingBinding
import com.miroto.eteam.databinding.WatermarkBinding
import java.io.ByteArrayInputStream
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tw.com.dalvelio.appstore.bll.to.EmpTO
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

@RunWith(AppTestRunner::class)
class HelpersTest {
    @Test
    fun stoppedWaitingDotsStayStopped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dots = WaitingBinding.inflate(activity.layoutInflater)
        val set = Waiting().StartWaiting(activity, dots)
        // StopWaiting gets the same animator set and binding that StartWaiting returned.
        Waiting().StopWaiting(set, dots)
        assertFalse(set.isStarted)
    }

    @Test
    fun watermarkClockStopsWithItsActivity() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val mark = WatermarkBinding.inflate(screen.get().layoutInflater)
        WaterMark().WaterMark(screen.get(), mark)
        val looper = shadowOf(Looper.getMainLooper())
        // Lets the clock run for just over a second while the activity is still alive.
        looper.idleFor(Duration.ofMillis(1100))
        screen.pause().stop().destroy()
        // Runs any tick already posted before the destroy, so it cannot overwrite the text set
        // below.
        looper.idleFor(Duration.ofMillis(1100))
        mark.rootView2.text = "left"
        looper.idleFor(Duration.ofSeconds(3))
        // The hand-set text survives three more seconds of idling, which shows no later tick
        // rewrote the watermark.
        assertEquals("left", mark.rootView2.text.toString())
    }

    @Test
    fun phoneStateIsAskedWithTheCallersRequestCode() {
        AppHarness.startApp()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SIMHelper().grantPhoneStatePermission(activity, 7)
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun failedUploadsReportThroughCompleted() {
        AppHarness.startApp()
        val signedIn = AppConfig.empTO
        // A minimal employee holding only an API token replaces the signed-in one; finally
        // restores the original.
        AppConfig.empTO = EmpTO(JSONObject().put("apiToken", "t1"))
        try {
            // Slot i is filled by the completion callback for URL i and stays null until that
            // callback runs.
            val results = arrayOfNulls<Pair<Boolean, String?>>(2)
            // The first URL is a path on the harness API that answers with an error; the second is
            // a loopback port with nothing listening, so the connection itself fails.
            listOf(AppHarness.api.apiBase() + "/UploadFile/Moved", "https://127.0.0.1:1/api/UploadFile/Upload").forEachIndexed { i, url ->
                WebHelper.uploadAttach(url, mapOf("jsonString" to "[]"), "a.jpg", ByteArrayInputStream(ByteArray(8)), { _, _, _, _, _ -> })
                    { ok, _, message -> results[i] = ok to message }
            }
            // Both uploads finish off the test thread, so the test waits up to 15 s for both
            // callbacks.
            LoginFlow.waitFor(15000) { results.all { it != null } }
            assertFalse(results[0]!!.first)
            // The failure message carries the server's "not found" text.
            assertTrue(results[0]!!.second!!.contains("not found"))
            // Only the failure flag is checked here, since a refused connection gives no server
            // message.
            assertFalse(results[1]!!.first)
        } finally {
            AppConfig.empTO = signedIn
        }
    }
}
