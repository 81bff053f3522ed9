/*
 * Drives FcmService, CallService and CriticalService under Robolectric and checks notifications,
 * started intents and records on the local API. Each push builds a new FcmService, hands it a
 * RemoteMessage made from string pairs, then idles the main looper so posted work lands before the
 * asserts. Notifications are looked up by tag, which the tests expect to equal the push's msgId or
 * payload tag. Several tests log in first through LoginFlow, and the token tests reset
 * AppConfig.fcmToken in finally so later tests start without it.
 */
package com.miroto.eteam.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.robolectric.shadows.ShadowInstrumentation
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.ui.activity.CriticalActivity
import com.miroto.eteam.ui.activity.FCMReceiveActivity
import com.miroto.eteam.ui.activity.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

/** Pushes handed to FcmService as Firebase hands them: a RemoteMessage built from the message's data. */
@RunWith(AppTestRunner::class)
class FcmServiceTest {
    /**
     * Getters, so each use reads the running test's application instead of one captured when the
     * instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notices get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * activeNotifications lists only those still posted, so a cancelled one drops out.
     */
    private fun tagged(tag: String) = app.getSystemService(NotificationManager::class.java).activeNotifications.filter { it.tag == tag }

    private fun push(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }
        // No start command is sent; onMessageReceived is called directly, as Firebase calls it.
        Robolectric.buildService(FcmService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun notificationPushOpensTheChatOnThePageAfterLogin() {
        val chat = """{"chatId":"c1"}"""
        AppHarness.startApp()
        push("title" to "Bob", "body" to "hi", "msgId" to "m1", "payload" to chat)
        // With nobody logged in, the same chat push posts nothing.
        assertEquals(0, notices.size())
        val web = LoginFlow.loginAsAlice() as WebViewActivity
        // After the page reports documentready, the identical push is shown as a notification.
        web.webResponse("""{"eventName":"documentready"}""")
        push("title" to "Bob", "body" to "hi", "msgId" to "m1", "payload" to chat)
        val shown = tagged("m1").single().notification
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE))
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        // With the web view paused, the tap opens FCMReceiveActivity, which finishes at once; the
        // payload reaches the page when the web view resumes.
        instrumentation.callActivityOnPause(web)
        shown.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(FCMReceiveActivity::class.java.name, tap.component!!.className)
        assertTrue(Robolectric.buildActivity(FCMReceiveActivity::class.java, tap).setup().get().isFinishing)
        instrumentation.callActivityOnResume(web)
        // JSONObject.quote makes the payload a quoted string literal with its inner quotes
        // escaped.
        assertEquals("receiveFromNative(\"pushnotification\",${JSONObject.quote(chat)});", shadowOf(web.webview).lastEvaluatedJavascript)
    }

    @Test
    fun recyclePushRemovesTheTaggedNotification() {
        LoginFlow.loginAsAlice()
        push("title" to "A", "body" to "1", "msgId" to "m2")
        push("title" to "B", "body" to "2", "msgId" to "m3")
        assertEquals(1, tagged("m2").size)
        // Two forms of recycle: "recycle" with msgId, or a payload with recycle and tag; each
        // removes the notification with that tag.
        push("recycle" to "true", "msgId" to "m2")
        push("payload" to """{"recycle":true,"tag":"m3"}""")
        assertTrue(tagged("m2").isEmpty() && tagged("m3").isEmpty())
    }

    @Test
    fun emergencyPushAlertsFullScreenUntilConfirmed() {
        LoginFlow.loginAsAlice()
        // Cleared so nextStartedService is the one the emergency push starts.
        shadowOf(app).clearStartedServices()
        push("title" to "Fire", "body" to "Leave now", "payload" to """{"type":"emergency"}""")
        val start = shadowOf(app).nextStartedService
        assertEquals(CriticalService::class.java.name, start.component!!.className)
        // Starting with the captured intent puts the service in the foreground with a notification
        // whose full-screen intent opens CriticalActivity.
        val service = Robolectric.buildService(CriticalService::class.java, start).create().startCommand(0, 1).get()
        val alert = shadowOf(service).lastForegroundNotification
        val screen = Robolectric.buildActivity(CriticalActivity::class.java, shadowOf(alert.fullScreenIntent).savedIntent).setup().get()
        assertEquals("Leave now", screen.findViewById<android.widget.TextView>(com.miroto.eteam.R.id.critical_body).text.toString())
        // Moving the slider to 100 confirms; the screen finishes and the service leaves the
        // foreground and stops itself.
        screen.findViewById<android.widget.SeekBar>(com.miroto.eteam.R.id.critical_seekbar).progress = 100
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        assertTrue(shadowOf(service).isForegroundStopped && shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun criticalServiceRestartedWithoutIntentIsDestroyedQuietly() {
        AppHarness.startApp()
        // A null intent is what a sticky service gets when the system restarts it; the service has
        // to stop itself rather than fail.
        val service = Robolectric.buildService(CriticalService::class.java, null).create().startCommand(0, 1).destroy().get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun secondEmergencyAlertOpensWithItsOwnText() {
        LoginFlow.loginAsAlice()
        shadowOf(app).clearStartedServices()
        // One service instance gets both start commands, so the second full-screen intent must
        // carry the second body, not the first one's extras.
        val alerts = Robolectric.buildService(CriticalService::class.java).create()
        val shown = listOf("Leave now", "All clear").mapIndexed { i, body ->
            push("title" to "Fire", "body" to body, "payload" to """{"type":"emergency"}""")
            alerts.withIntent(shadowOf(app).nextStartedService).startCommand(0, i + 1)
            shadowOf(shadowOf(alerts.get()).lastForegroundNotification.fullScreenIntent).savedIntent.getStringExtra("body")
        }
        assertEquals(listOf("Leave now", "All clear"), shown)
    }

    /** CallService as a voip push starts it; a session id ending in 000001 gives notification id 1. */
    @Test
    fun callPushAnswerActionAnswersTheCall() {
        AppHarness.startApp()
        AppConfig.set_Call(false)
        val voip = JSONObject().put("chatId", "c9").put("callSessionId", "20250101000001").put("callerId", "E1002").put("callerName", "Bob Wu")
            .put("calleeId", "E1001").put("calleeName", "Alice Lin").put("callerImageUid", "").put("calleeImageUid", "").put("deviceType", "ea")
        val call = Robolectric.buildService(CallService::class.java, Intent(app, CallService::class.java).putExtra("rtcTO", voip.toString())).create().startCommand(0, 1)
        // The Answer action's PendingIntent is unwrapped to the intent it would send.
        val answer = shadowOf(shadowOf(call.get()).lastForegroundNotification.actions.single { it.title == "Answer" }.actionIntent).savedIntent
        call.destroy()
        assertEquals("answer", answer.getStringExtra("action"))
        assertEquals("call_from_push", answer.getStringExtra("from"))
    }

    /** Play services' part: the token it issued is in Firebase's store when onNewToken comes. */
    private fun issueToken(token: String) {
        // getStore and saveToken are not public, so both are reached by reflection.
        val store = FirebaseMessaging::class.java.getDeclaredMethod("getStore", Context::class.java).apply { isAccessible = true }.invoke(null, app)!!
        store.javaClass.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", "000000000000", token, "1")
    }

    @Test
    fun newTokenBeforeSignInIsKeptForLater() {
        AppHarness.startApp()
        // With no user id the token can only be kept, not sent.
        AppConfig.uid = null
        issueToken("fcm-new-3")
        try {
            Robolectric.buildService(FcmService::class.java).create().get().onNewToken("fcm-new-3")
            // The token is handled off the test thread, so the test polls for up to 40 seconds.
            LoginFlow.waitFor(40000) { AppConfig.fcmToken == "fcm-new-3" }
            assertEquals("fcm-new-3", AppConfig.fcmToken)
        } finally {
            // fcmToken is app-wide state, reset so the next test starts without it.
            AppConfig.fcmToken = null
        }
    }

    @Test
    fun newTokenIsStoredAndSentToTheServer() {
        LoginFlow.loginAsAlice()
        issueToken("fcm-new-2")
        try {
            Robolectric.buildService(FcmService::class.java).create().get().onNewToken("fcm-new-2")
            val api = AppHarness.api
            // The record is found by its token, since the log may also hold other token posts; its
            // tokenformat has to be "FCM".
            LoginFlow.waitFor(40000) { api.records("device/token").any { it["token"] == "fcm-new-2" } }
            assertEquals("FCM", api.records("device/token").last { it["token"] == "fcm-new-2" }["tokenformat"])
            assertEquals("fcm-new-2", AppConfig.fcmToken)
        } finally {
            AppConfig.fcmToken = null
        }
    }
}
