/*
 * Runs SIP call flows end to end against an in-process Janus gateway, with JanusPeer registered as
 * the other party. The flows cover incoming calls from FCM pushes, declines, answers given before
 * the gateway connection opens, background ringing and time-out, outgoing calls, in-call controls,
 * and cleanup when the system destroys the call screen. Robolectric only records started services,
 * so android() plays the system's part: it advances one frame, creates or re-delivers commands to
 * the call services, and destroys the ones that were stopped. waitFor calls android() in a loop,
 * so every wait also moves the app forward. Private fields of RTCActivity's client are reached by
 * reflection to inspect the PeerConnection and the microphone track.
 */
package com.miroto.eteam.voip

import android.Manifest
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.provider.Settings
import com.google.firebase.messaging.RemoteMessage
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.R
import com.miroto.eteam.service.CallingForegroundService
import com.miroto.eteam.service.FcmService
import eteam.stub.JanusPeer
import eteam.stub.JanusServer
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.webrtc.AudioTrack
import org.webrtc.PeerConnection
import tw.com.dalvelio.appstore.util.AppConfig

/** SIP calls through the stand-in Janus gateway; the other party (alice) is a second user registered on it. */
@RunWith(AppTestRunner::class)
class SipCallTest {
    /**
     * me is the signed-in employee ID; alice is the ID the peer registers with the gateway.
     */
    private val me = "E100201"
    private val alice = "E100101"
    /**
     * One minimal audio-only SDP, used both as the peer's offer and answer and as the answer the
     * tests broadcast.
     */
    private val sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\n"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the running call services keyed by class name; android() adds and removes
     * them, and tearDown destroys whatever is left.
     */
    private val services = linkedMapOf<String, ServiceController<out Service>>()
    private lateinit var janus: JanusServer
    private lateinit var peer: JanusPeer

    @Before fun setUp() {
        // Every MediaPlayer source reports a 300 ms duration with no preparation delay, so ring
        // and busy sounds can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        ShadowChoreographer.setPaused(true) // frames (and the endless waiting dots) advance one 16 ms step per android()
        AppHarness.startApp()
        // Stores the signed-in session under the "login" key before any service or screen reads
        // it.
        app.getSharedPreferences("login", 0).edit().putString("login", JSONObject().put("empid", me).put("apiToken", "t").toString()).commit()
        janus = JanusServer.launch()
        // Points the app's gateway URL at the in-process server started just above.
        AppConfig.serverHelper!!.jenusUrl = janus.url()
        AppConfig.is_Call = false
        // Granted up front so call screens do not stop at permission requests; the microphone test
        // denies RECORD_AUDIO again itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        peer = JanusPeer(janus, alice)
    }

    @After fun tearDown() {
        // runCatching keeps one failing destroy from skipping the others and the gateway shutdown.
        services.values.forEach { runCatching { it.destroy() } }
        peer.close()
        janus.stop()
    }

    /** Android's part: runs the call services the app starts (Robolectric only records them) and ends the stopped ones. */
    private fun android() {
        // Advances exactly one 16 ms frame, matching the paused choreographer set up in setUp.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        val sh = shadowOf(app)
        val run = listOf(JettyWSService::class.java, SipService::class.java, CallingForegroundService::class.java)
        while (true) {
            // Each read pops one recorded start; intents for services not in run are skipped.
            val i = sh.nextStartedService ?: break
            val cls = run.firstOrNull { it.name == i.component!!.className } ?: continue
            // A service already running gets the new intent as another startCommand, as Android
            // delivers repeated starts; otherwise it is built, created and started, with flags 0
            // and start ID 1.
            services[cls.name]?.withIntent(i)?.startCommand(0, 1) ?: services.put(cls.name, Robolectric.buildService(cls, i).create().startCommand(0, 1))
        }
        // Services stopped through stopService are removed and destroyed.
        while (true) services.remove((sh.nextStoppedService ?: break).component!!.className)?.destroy()
        // Services that stopped themselves are destroyed as well.
        services.entries.filter { shadowOf(it.value.get()).isStoppedBySelf }.forEach { services.remove(it.key)!!.destroy() }
    }

    private fun waitFor(what: String, ms: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            // Gateway threads append to received, so it is read under its lock; the failure lists
            // each message's janus type followed by its body.
            if (System.currentTimeMillis() > end) synchronized(janus.received) { fail("$what; gateway got ${janus.received.map { "${it["janus"]}${it["body"] ?: ""}" }}") }
            android()
            // The short sleep lets gateway and client threads run between steps.
            Thread.sleep(5)
        }
    }

    /**
     * Null when the service is not running, so waits can test for a service starting or ending.
     */
    private fun <T> service(cls: Class<T>): T? = cls.cast(services[cls.name]?.get())

    /**
     * A fresh FcmService receives each push through a direct onMessageReceived call with the given
     * data.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.buildService(FcmService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("eteam@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Every call to sipPush uses the same callSessionId.
     */
    private fun sipPush() = push("voipPushType" to "sip", "callerId" to alice, "callerName" to "Alice", "callerExt" to "2101",
        "calleeId" to me, "calleeName" to "Me", "callSessionId" to "20261212080000")

    private fun callScreen(): RTCActivity {
        var i: Intent? = null
        // Only a start of RTCActivity ends the wait; other recorded starts are consumed along the
        // way.
        waitFor("call screen") { i = shadowOf(app).nextStartedActivity; i?.component?.className == RTCActivity::class.java.name }
        return Robolectric.buildActivity(RTCActivity::class.java, i).setup().get()
    }

    /** The call screen for a call to alice, with the intent WebResponseSipThread builds from the page's call data. */
    private fun callAlice(image: String = ""): RTCActivity {
        // Cleared so peer.event checks see only this call's events.
        peer.events.clear()
        return Robolectric.buildActivity(RTCActivity::class.java, Intent(app, RTCActivity::class.java)
            .putExtra("sipcall", "chat1###$me#Me###$alice#Alice#2101#$image###20261212080000")
            .putExtra("state", RTCActivity.STATE.CALLOUT_STATE).putExtra("from", "I am Caller")).setup().get()
    }

    /**
     * Reads a declared, possibly private, field by reflection and asserts that it is non-null.
     */
    private fun field(o: Any, name: String): Any = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)!!

    private fun peerConnection(call: RTCActivity) = field(field(call, "rtcClient"), "peerConnection") as PeerConnection

    /** The thread pools of the app's websocket clients to the gateway that have live threads (Jetty names each after its client). */
    private fun gatewayClientThreads() = Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.startsWith("WebSocketClient@") }
        .map { it.name.substringBeforeLast('-') }.toSet()

    /** A SIP push while the page shows; the peer's call then reaches the registered call screen as an offer. */
    private fun offeredCall(): RTCActivity {
        // With the page resumed, the push opens the call screen directly; the paused case below
        // rings through SipService instead.
        AppConfig.lifestatus = AppConfig.Static.AppLifeStatus.WebViewOnResume
        sipPush()
        val call = callScreen()
        // The screen must be registered with the gateway before the peer calls, or the call has no
        // target.
        waitFor("registered") { call.sipEvent.contains("registered") }
        // The peer calls me, so the registered screen receives an offer.
        peer.call(me, sdp)
        waitFor("offer") { call.isGetOffer }
        return call
    }

    @Test fun incomingCallFromAPushRegistersIsAnsweredConnectsAndHangsUp() {
        // Recorded first, so only clients created during this call count in the final wait.
        val threadsBefore = gatewayClientThreads()
        val call = offeredCall()
        call.binding.singleCallAnswerBtn.performClick()
        // Connected means the peer saw accepted and the screen started its call timer.
        waitFor("connected") { peer.event("accepted") != null && call.timertask != null }
        // The accept request carries the answer SDP as jsep.
        assertTrue(janus.requests("accept")[0].containsKey("jsep"))
        waitFor("trickle") { janus.requests("trickle").isNotEmpty() } // sent from its own thread
        call.binding.singleCallHangupBtn.performClick()
        waitFor("hangup") { peer.event("hangup") != null }
        // A normal hangup reaches the peer with code 200, unlike the 486 a decline gives below.
        assertEquals(200L, peer.event("hangup")!!["code"])
        assertTrue(call.isFinishing)
        // The service must be gone and every gateway client thread it created must have ended.
        waitFor("the gateway connection's client stopped with its service", 10000) {
            service(JettyWSService::class.java) == null && (gatewayClientThreads() - threadsBefore).isEmpty()
        }
    }

    @Test fun declinedIncomingCallNamesItsGatewaySessionAndHandle() {
        val call = offeredCall()
        call.binding.singleCallHangupBtn.performClick()
        waitFor("declined") { janus.requests("decline").isNotEmpty() && peer.event("hangup") != null }
        val register = janus.requests("register").last()
        val decline = janus.requests("decline")[0]
        // The decline must go out on the same gateway session and handle as the latest register.
        assertEquals(listOf(register["session_id"], register["handle_id"]), listOf(decline["session_id"], decline["handle_id"]))
        assertEquals(486L, peer.event("hangup")!!["code"])
    }

    /** The call screen hands its answer on while the service's gateway connection is still being opened. */
    @Test fun answerGivenWhileTheGatewayConnectionOpensIsSentOnceRegistered() {
        // A listening socket that accepts the connection but never answers, so the service's
        // gateway connection stays in its opening state.
        val gate = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) // accepts the connection, answers nothing yet
        AppConfig.serverHelper!!.jenusUrl = "ws://127.0.0.1:${gate.localPort}/janus"
        // The service is started directly with JSON call data, as a push would start it.
        app.startService(Intent(app, JettyWSService::class.java).putExtra("sipcall", JSONObject().put("callerId", alice).put("calleeId", me).put("callSessionId", "20261212080000").toString()))
        android()
        // Both answer event names are broadcast to the service's receiver while its connection is
        // still opening.
        for (event in listOf("sendAnswer", "sendAnswerSDP"))
            app.sendBroadcast(Intent("com.miroto.eteam.jettywsservice").setPackage(app.packageName).putExtra("event", event).putExtra("desc", sdp))
        android()
        // A null session proves the answers arrived before the gateway connection opened.
        assertTrue(service(JettyWSService::class.java)!!.wssession == null)
        // gate.accept takes the service's pending connection, and a second socket goes to the real
        // gateway.
        val (a, b) = gate.accept() to Socket("127.0.0.1", janus.port) // the gateway now answers
        // Two daemon threads copy bytes in both directions, turning the held connection into a
        // live connection to the gateway.
        listOf(a to b, b to a).forEach { (from, to) -> thread(isDaemon = true) { runCatching { from.getInputStream().transferTo(to.getOutputStream()) } } }
        // The answer must be sent only after registering: the gateway must see both an accept and
        // an "answer" event.
        waitFor("answer sent after registering") { janus.requests("accept").isNotEmpty() && synchronized(janus.received) { janus.received.any { it["event"] == "answer" } } }
        // The accept's jsep carries the same SDP that was broadcast before the connection opened.
        assertEquals(sdp, (janus.requests("accept")[0]["jsep"] as Map<*, *>)["sdp"])
        gate.close()
    }

    @Test fun backgroundCallRingsDeclinesOpensTheCallScreenAndTimesOut() {
        // With the page paused, the push rings through SipService and its notification instead of
        // opening a screen.
        AppConfig.lifestatus = AppConfig.Static.AppLifeStatus.WebViewOnPause
        sipPush()
        waitFor("ringing") { service(JettyWSService::class.java)?.wssession?.isOpen == true && service(SipService::class.java) != null }
        // The first notification action declines the call, and SipService must then end.
        shadowOf(service(SipService::class.java)!!).lastForegroundNotification.actions[0].actionIntent.send()
        waitFor("declined") { janus.requests("decline").isNotEmpty() && service(SipService::class.java) == null }

        sipPush()
        waitFor("ringing again") { service(SipService::class.java) != null }
        // The second notification action opens the call screen with action "answer".
        shadowOf(service(SipService::class.java)!!).lastForegroundNotification.actions[1].actionIntent.send()
        val call = callScreen()
        assertEquals("answer", call.action)
        // A push whose payload carries only voipPushType "sip" is handled as a missed call and
        // closes the open screen.
        push("payload" to JSONObject().put("voipPushType", "sip").toString())
        waitFor("missed call closes it") { call.isFinishing }

        sipPush()
        waitFor("ringing a third time") { service(SipService::class.java) != null }
        // Moves the ringing counter forward so ringing runs out within the 6 s wait below.
        service(SipService::class.java)!!.time = 57
        waitFor("rang out", 6000) { service(SipService::class.java) == null }

        // A new session ID with no callerExt; this call must still ring after the previous one
        // rang out.
        push("voipPushType" to "sip", "callerId" to alice, "callerName" to "Alice", "calleeId" to me, "callSessionId" to "20261212080001")
        waitFor("a call after ringing out rings, its caller without an extension") {
            service(SipService::class.java)?.let { shadowOf(it).lastForegroundNotification } != null
        }
    }

    @Test fun outgoingCallConnectsOnAcceptedAndABusyCalleePlaysTheBusyPrompt() {
        var call = callAlice()
        waitFor("ringing") { peer.event("incomingcall") != null && call.sipEvent.contains("ringing") }
        // While the peer is ringing, the state text shows the callee-ringing string.
        assertEquals(call.getString(R.string.rtc_callee_ringing), call.binding.singleCallStateText.text.toString())
        peer.accept(sdp)
        // The call timer task is set once the peer's accept connects the call.
        waitFor("connected") { call.timertask != null }
        peer.hangup()
        waitFor("closed by the other side") { call.isFinishing }

        call = callAlice()
        waitFor("ringing") { peer.event("incomingcall") != null }
        peer.decline()
        // A decline from the callee plays the busy prompt.
        waitFor("busy prompt") { call.busycall?.isPlaying == true }
        // One more second of looper time lets the screen close after the prompt.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(call.isFinishing)
    }

    @Test fun inTheCallMuteSpeakerPictureTimerAndOngoingNotification() {
        // A 7x5 PNG, so a bitmap width of 7 proves the picture came from this file.
        val png = File.createTempFile("alice", ".png").apply { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", this) }
        val call = callAlice(png.toURI().toString())
        waitFor("picture") { (call.binding.singleCallImg.drawable as? BitmapDrawable)?.bitmap?.width == 7 }
        waitFor("ringing") { peer.event("incomingcall") != null }
        peer.accept(sdp)
        // Text such as "0 : 03" shows the timer has counted at least one second after connecting.
        waitFor("timer") { call.binding.singleCallTimerText.text.matches(Regex("0 : 0[1-9]")) }
        // The ongoing-call notification from CallingForegroundService must name the callee.
        val ongoing = shadowOf(service(CallingForegroundService::class.java)!!).lastForegroundNotification
        assertTrue(ongoing.extras.getString(Notification.EXTRA_TEXT)!!.contains("Alice"))

        val mic = field(field(call, "rtcClient"), "localAudioTrack") as AudioTrack
        call.binding.singleCallFunctionMute.performClick()
        // Each mute click toggles the local audio track: the first disables it, the second enables
        // it again.
        assertFalse(mic.enabled())
        call.binding.singleCallFunctionMute.performClick()
        assertTrue(mic.enabled())
        val audio = app.getSystemService(AudioManager::class.java)
        call.binding.singleCallFunctionSpeaker.performClick()
        // The first speaker click turns speakerphone off, so the call starts with speakerphone on.
        assertFalse(audio.isSpeakerphoneOn)
        call.binding.singleCallFunctionSpeaker.performClick()
        assertTrue(audio.isSpeakerphoneOn)

        val pc = peerConnection(call)
        (field(pc, "observer") as PeerConnection.Observer).onIceConnectionChange(PeerConnection.IceConnectionState.DISCONNECTED) // the engine loses the link
        // Losing the ICE link must finish the screen and close the peer connection.
        assertTrue(call.isFinishing)
        assertEquals(PeerConnection.SignalingState.CLOSED, pc.signalingState())
    }

    @Test fun callScreenClosedByTheSystemEndsItsMediaAndOngoingNotification() {
        val call = callAlice()
        waitFor("ringing") { peer.event("incomingcall") != null }
        peer.accept(sdp)
        waitFor("connected") { call.timertask != null && service(CallingForegroundService::class.java) != null }
        // Pause, stop and destroy are driven without finish(), the way the system removes a
        // screen.
        ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(call); callActivityOnStop(call); callActivityOnDestroy(call) }
        waitFor("ongoing notification gone") { service(CallingForegroundService::class.java) == null }
        assertEquals(PeerConnection.SignalingState.CLOSED, peerConnection(call).signalingState())
        // Both of the screen's broadcast receivers must be unregistered once it is destroyed.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === call.jettyWSBroadcast || it.broadcastReceiver === call.cancelBroadcastReceiver })
    }

    @Test fun callScreenAsksForTheMicrophoneAndRingsWithoutADefaultRingtone() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // Loading the default ringtone fails, so the screen has to ring with another sound.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), IOException("no default ringtone"))
        val call = callAlice()
        // With the microphone denied, the screen asks for RECORD_AUDIO.
        assertTrue(shadowOf(call).lastRequestedPermission!!.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        waitFor("sounds loaded", 5000) { call.busycall != null }
        // A ring sound is still set even though the default ringtone failed to load.
        assertNotNull(call.ringsound)
    }
}
