/*
 * Runs voice calls between two users inside one JVM. A Moquette MQTT broker runs on a free local
 * port and is named in the app's voipBroker setting, so the call screens, the services a push
 * starts and a plain Paho client all exchange signalling through it. A call begins either from an
 * FCM voip push to a backgrounded page, which must start CallService and post a notification, or
 * from VoipCallThread dialling out. Tests then poll with waitFor for the screens' connection
 * flags, for notification changes and for events AppHarness.api records under
 * Call/SendFinishedCallMsg.
 */
package com.miroto.eteam.ui.activity

import android.Manifest
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.hardware.SensorManager
import android.media.AudioManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.RemoteMessage
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.service.CallService
import com.miroto.eteam.service.FcmService
import com.miroto.eteam.ui.activity.SingleCallActivtiy.STATE
import com.miroto.eteam.webrtcmodule.MQTTService2
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Properties
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowMediaPlayer
import tw.com.dalvelio.appstore.ui.activity.LoginFlow
import tw.com.dalvelio.appstore.util.AppConfig

/** Calls between colleagues: the screens and services of both sides meet on an MQTT broker running in this JVM. */
@RunWith(AppTestRunner::class)
class SingleCallActivtiyTest {
    companion object {
        /** The one MQTT broker in this JVM; other test classes may add their own intercept handlers. */
        val server = Server()
        /**
         * Lazy, so the broker starts on first use and only once per JVM. The port comes from
         * binding a ServerSocket to port 0 and closing it. The broker allows anonymous clients,
         * keeps nothing on disk and opens no websocket listener.
         */
        val broker: String by lazy {
            val port = ServerSocket(0).use { it.localPort }
            val p = Properties()
            mapOf("host" to "127.0.0.1", "port" to "$port", "websocket_port" to "disabled", "allow_anonymous" to "true",
                "persistence_enabled" to "false", "telemetry_enabled" to "false").forEach { (k, v) -> p.setProperty(k, v) }
            server.startServer(MemoryConfig(p))
            "tcp://127.0.0.1:$port"
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Session ids use this format in GMT+8, to the second, so they are all digits and parse as a
     * Long in notice.
     */
    private val time = SimpleDateFormat("yyyyMMddHHmmss").apply { timeZone = TimeZone.getTimeZone("GMT+8") }
    private val calls get() = AppHarness.api.records("Call/SendFinishedCallMsg")

    /** Alice logged in with the page showing; the app's voipBroker setting names the broker. */
    private fun login(): WebViewActivity {
        // commit writes at once, so the broker address is stored before the login below runs.
        app.getSharedPreferences("url", 0).edit().putString("voipBroker", broker).commit()
        // Before login the keyguard is locked and microphone and camera access is granted. After
        // this, every MediaPlayer reports a one-hour duration with no prepare delay.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        AppConfig.set_Call(false)
        val web = LoginFlow.loginAsAlice() as WebViewActivity
        ShadowChoreographer.setPaused(true) // frames only as waitFor moves the clock: the call screen's waiting dots loop forever
        return web
    }

    /**
     * Unlike PageEvents.until, this never throws: after 15 s it returns quietly, so each test
     * asserts its condition again afterwards. Each pass moves the main looper clock 20 ms, then
     * sleeps 10 ms so broker and service threads can progress.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(10) }
    }

    /** Bob (E1002) calls Alice (E1001), as the server's voip push carries it. */
    private fun voip(chat: String) = JSONObject().put("chatId", chat).put("callSessionId", time.format(Date()))
        .put("callerId", "E1002").put("callerName", "Bob Wu").put("calleeId", "E1001").put("calleeName", "Alice Lin")
        .put("callerImageUid", "").put("calleeImageUid", "").put("deviceType", "ea")

    /**
     * The notification id is the session id modulo 1000000, i.e. its last six digits. For example,
     * a session id ending in 093015 gives id 93015. The result is null when no such notification
     * is posted.
     */
    private fun notice(voip: JSONObject) =
        nm.activeNotifications.singleOrNull { it.id == (voip.getString("callSessionId").toLong() % 1000000).toInt() }?.notification

    private fun screen(intent: Intent) = Robolectric.buildActivity(SingleCallActivtiy::class.java, intent).setup()
    private fun screen(state: STATE, voip: JSONObject) =
        screen(Intent(app, SingleCallActivtiy::class.java).putExtra("state", state).putExtra("voipinfo", voip.toString()))
    private fun click(c: ActivityController<SingleCallActivtiy>, id: Int) = c.get().findViewById<View>(id).performClick()
    private fun end(vararg c: ActivityController<SingleCallActivtiy>) = c.forEach { it.pause().stop().destroy() }

    /** Runs the next started service of this class, as the system would. */
    private fun <T : Service> service(cls: Class<T>): ServiceController<T> {
        var i: Intent? = null
        // Drains the started-service queue until an intent for cls appears; intents for other
        // services popped before it are dropped. waitFor retries while none has arrived.
        waitFor { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name }?.also { i = it } != null }
        // Creates the service with that intent and calls onStartCommand with flags 0 and start id
        // 1.
        return Robolectric.buildService(cls, i).create().startCommand(0, 1)
    }

    /** The push reaches the app with the page in the background: on API 29+ CallService rings. */
    private fun push(web: WebViewActivity, voip: JSONObject): ServiceController<CallService> {
        // Pausing the page puts the app in the background before FcmService receives the voip
        // data.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(web)
        Robolectric.buildService(FcmService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("eteam").setData(mapOf("voip" to voip.toString())).build())
        return service(CallService::class.java)
    }

    @Test
    fun pushCallRingsIsAnsweredConnectsAndHangsUpReported() {
        val web = login()
        val voip = voip("chat1")
        push(web, voip)
        // Sending the full-screen intent starts the answering screen. It is built from the last
        // activity intent started since.
        notice(voip)!!.fullScreenIntent.send()
        val callee = screen(generateSequence { shadowOf(app).nextStartedActivity }.last())
        // The calling side is built directly from the same voip info, so both screens share one
        // chat and session on the broker.
        val caller = screen(STATE.CALLOUT_STATE, voip)
        waitFor { callee.get().isMQTTConnected && caller.get().isMQTTConnected }
        assertEquals(View.VISIBLE, callee.get().findViewById<View>(R.id.single_call_answer_btn).visibility)
        click(callee, R.id.single_call_answer_btn)
        waitFor { callee.get().isVoipConnected && caller.get().isVoipConnected }
        assertTrue(callee.get().isVoipConnected && caller.get().isVoipConnected)
        // Waits for ringing-sound threads to end, so the audio mode checked next is the one left
        // for the call.
        Thread.getAllStackTraces().keys.filter { it.javaClass.name.contains("RingSoundRing") }.forEach { it.join(5000) }
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, app.getSystemService(AudioManager::class.java).mode)
        click(callee, R.id.single_call_hangup_btn)
        waitFor { caller.get().isFinishing }
        assertTrue(callee.get().isFinishing && caller.get().isFinishing)
        val events = { calls.filter { it["_sessionId"] == voip["callSessionId"] }.map { it["_eventType"] } }
        waitFor { "HangUp" in events() }
        assertTrue(events().toString(), events().containsAll(listOf("Answer", "Connected", "HangUp")))
        end(callee, caller)
    }

    @Test
    fun backgroundCallPostsAndClearsItsNotificationAndDeclines() {
        val web = login()
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // Bob is a raw MQTT client in place of the caller's device; seen records every topic
        // published under C/voip/.
        val bob = MqttClient(broker, "bob", MemoryPersistence()).apply { connect() }
        bob.subscribe("C/voip/#") { t, _ -> seen.add(t) }
        /** MQTTService2 and CallService ringing; the test destroys them, as the system does once MQTTService2 stops itself. */
        fun ring(voip: JSONObject): List<ServiceController<out Service>> {
            val call = push(web, voip)
            val mqtt = service(MQTTService2::class.java)
            assertTrue(notice(voip) != null)
            // The callee's Connect topic for this chat and session shows that the ringing side has
            // joined the broker.
            waitFor { seen.contains("C/voip/${voip["chatId"]}/${voip["callSessionId"]}/E1001/Callee/Connect") }
            return listOf(mqtt, call)
        }
        val first = voip("chat2")
        val services = ring(first)
        // Bob cancels at QoS 1 on the caller's Cancel topic. The notification must then disappear,
        // and MQTTService2 must have stopped itself.
        bob.publish("C/voip/chat2/${first["callSessionId"]}/E1002/Caller/Cancel", "{}".toByteArray(), 1, false)
        waitFor { notice(first) == null }
        assertTrue(notice(first) == null && shadowOf(services[0].get()).isStoppedBySelf)
        services.forEach { it.destroy() }

        val second = voip("chat3")
        val services2 = ring(second)
        // The notification's Decline action must both remove it and publish the callee's Decline
        // for this session.
        notice(second)!!.actions.single { it.title == "Decline" }.actionIntent.send()
        waitFor { notice(second) == null && seen.contains("C/voip/chat3/${second["callSessionId"]}/E1001/Callee/Decline") }
        assertTrue(notice(second) == null && seen.contains("C/voip/chat3/${second["callSessionId"]}/E1001/Callee/Decline"))
        services2.forEach { it.destroy() }
        bob.disconnect()
    }

    @Test
    fun outgoingCallConnectsWhenAnsweredAndEndsOnDecline() {
        val web = login()
        fun dial(chat: String): Pair<ActivityController<SingleCallActivtiy>, ActivityController<SingleCallActivtiy>> {
            // VoipCallThread takes Ref.ObjectRef holders. Only the time format, the page and the
            // call text are filled; the text carries the chat id and the two users' ids and names.
            VoipCallThread(Ref.ObjectRef(), Ref.ObjectRef<SimpleDateFormat>().apply { element = time }, web,
                Ref.ObjectRef<String?>().apply { element = "$chat###E1001#Alice Lin###E1002#Bob Wu" }, Ref.ObjectRef()).start()
            var out: Intent? = null
            // The thread starts the outgoing call screen from the page; that intent's voipinfo
            // also builds the answering side in CALLIN_STATE.
            waitFor { shadowOf(web).nextStartedActivity?.also { out = it } != null }
            val caller = screen(out!!)
            val callee = screen(STATE.CALLIN_STATE, JSONObject(out!!.getStringExtra("voipinfo")!!))
            waitFor { caller.get().isMQTTConnected && callee.get().isMQTTConnected }
            return caller to callee
        }
        val (caller, callee) = dial("chat4")
        click(callee, R.id.single_call_answer_btn)
        waitFor { caller.get().isVoipConnected && callee.get().isVoipConnected }
        assertTrue(caller.get().isVoipConnected && callee.get().isVoipConnected)
        click(callee, R.id.single_call_hangup_btn)
        waitFor { caller.get().isFinishing }
        assertTrue(caller.get().isFinishing)
        end(caller, callee)

        val (caller2, callee2) = dial("chat5")
        // Hanging up before answering opens a confirmation dialog. Its positive button must close
        // the caller's screen and get a Decline recorded for chat5.
        click(callee2, R.id.single_call_hangup_btn)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val declined = { caller2.get().isFinishing && calls.any { it["_chatId"] == "chat5" && it["_eventType"] == "Decline" } }
        waitFor(declined)
        assertTrue(declined())
        end(caller2, callee2)
    }

    @Test
    fun busyScreenPlaysTheBusyPromptThenCloses() {
        login()
        // Each prepare now blocks for one second and the prompt lasts 300 ms; the 15 s waitFor
        // covers the busy screen's whole run until it finishes.
        ShadowMediaPlayer.setMediaInfoProvider { Thread.sleep(1000); ShadowMediaPlayer.MediaInfo(300, 0) } // a prompt that takes a moment to prepare
        val busy = screen(Intent(app, SingleCallActivtiy::class.java).putExtra("state", STATE.CALLOUT_STATE)
            .putExtra("voipinfo", voip("chat6").toString()).putExtra("busy", "busy"))
        waitFor { busy.get().isFinishing }
        assertTrue(busy.get().isFinishing)
        end(busy)
    }

    @Test
    fun testCallScreenStartsWithTheProximitySensorAndCloses() {
        login()
        // A chat id and caller name of "TEST" must put the screen in test mode with a proximity
        // sensor listener registered.
        val test = screen(STATE.CALLIN_STATE, voip("TEST").put("callerName", "TEST"))
        assertTrue(test.get().isTestMode)
        assertTrue(shadowOf(app.getSystemService(SensorManager::class.java)).hasListener(test.get().sensorlistener))
        end(test)
    }
}
