/*
 * Sends an explicit broadcast with a "Name" extra to CPCReceiver, then checks that the name was
 * logged under its tag and that the app's last broadcast has action CameraControl for the package
 * in the assertion.
 */
package com.miroto.eteam.receiver

import android.content.Intent
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class CPCReceiverTest {
    @Test
    fun namedBroadcastIsLoggedAndAnsweredWithCameraControl() {
        val app = AppHarness.startApp()
        app.sendBroadcast(Intent().setClassName(app, CPCReceiver::class.java.name).putExtra("Name", "cam-7"))
        // Broadcasts are delivered on the main looper, so it is idled before the checks.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("CPCReceiver").any { it.msg == "cam-7" })
        val answer = shadowOf(app).broadcastIntents.last()
        assertEquals("CameraControl" to "com.dingsoft.webrtc.webrtcroom", answer.action to answer.`package`)
    }
}
