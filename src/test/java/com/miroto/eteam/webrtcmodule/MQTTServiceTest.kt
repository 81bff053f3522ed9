/*
 * Checks the MQTT call-signalling clients against the Moquette broker that SingleCallActivtiyTest
 * runs in this JVM: MQTTService used by the call screen, and the MQTTService2 ringing service. The
 * first read of broker adds an intercept handler that records each connecting client's announced
 * keep-alive by client ID, and setUp passes that broker URL to the app. One test expects both
 * clients to announce 60 seconds. The other expects a new subscriber to receive no retained call
 * state after a caller has connected, published and disconnected.
 */
package com.miroto.eteam.webrtcmodule

import android.content.Intent
import com.miroto.eteam.AppHarness
import com.miroto.eteam.AppTestRunner
import com.miroto.eteam.ui.activity.SingleCallActivtiyTest
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectMessage
import java.util.Collections
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import tw.com.dalvelio.appstore.ui.activity.LoginFlow

/** The call signalling clients against an MQTT broker in this JVM, which notes the keep-alive each client announces. */
@RunWith(AppTestRunner::class)
class MQTTServiceTest {
    companion object {
        /**
         * Broker threads write and the test thread reads, so the map is synchronized.
         */
        val keepAlive: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
        /** The call tests' broker, noting as well the keep-alive each client announces. */
        val broker: String by lazy {
            SingleCallActivtiyTest.broker.also {
                SingleCallActivtiyTest.server.addInterceptHandler(object : AbstractInterceptHandler() {
                    override fun getID() = "keepAlive"
                    // Session loop errors are ignored; only connects are recorded.
                    override fun onSessionLoopError(error: Throwable) {}
                    override fun onConnect(msg: InterceptConnectMessage) { keepAlive[msg.clientID] = msg.keepAlive }
                })
            }
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Call data: chat ID, two participants and the session ID, separated by "###".
     */
    private fun call(chat: String) = "$chat###E1002#Bob Wu###E1001#Alice Lin###20261212080000"
    /**
     * Filled from MQTT client threads through the callback, so it is synchronized.
     */
    private val states = Collections.synchronizedList(mutableListOf<MQTTCallback.STATE>())
    private val callback = object : MQTTCallback {
        override fun ConnectState(type: MQTTCallback.STATE) { states.add(type) }
        override fun PublicMessage(isReceive: Boolean, topic: String?, message: String?) {}
        override fun ReceivedMessage(topic: String?, message: String?) {}
    }

    @Before fun setUp() {
        // The app starts with voipBroker pointing at the shared broker.
        AppHarness.startApp(mapOf("voipBroker" to broker))
    }

    private fun waitFor(done: () -> Boolean) = LoginFlow.waitFor(15000, done)

    @Test fun callScreenAndRingingServiceClientsAnnounceAOneMinuteKeepAlive() {
        val screen = MQTTService(app, callback, RtcTO(call("chat8")), "E1001", false)
        val ringing = Robolectric.buildService(MQTTService2::class.java, Intent(app, MQTTService2::class.java)
            .putExtra("rtcTO", call("chat8")).putExtra("isCaller", false).putExtra("empid", "E1001")).create().startCommand(0, 1)
        // Waits until both clients have connected and their keep-alives are recorded.
        waitFor { screen.clientId in keepAlive && ringing.get().clientId in keepAlive }
        assertEquals(listOf(60, 60), listOf(keepAlive[screen.clientId], keepAlive[ringing.get().clientId]))
        screen.disconnectClient()
        ringing.destroy()
    }

    @Test fun endedCallLeavesNoRetainedCallStateForLaterSubscribers() {
        val screen = MQTTService(app, callback, RtcTO(call("chat9")), "E1002", true)
        // Publishing requires a connected client, so the test waits for the conneted state first.
        waitFor { MQTTCallback.STATE.conneted in states }
        screen.publishCallerConnect()
        screen.disconnectClient()
        // The disconnect must finish before the later subscriber connects.
        waitFor { MQTTCallback.STATE.disconnect in states }
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val later = MqttClient(broker, "later", MemoryPersistence()).apply { connect() }
        // A wildcard subscriber receives any retained messages on connecting; empty payloads are
        // how retained messages are cleared, so they are not counted.
        later.subscribe("C/voip/chat9/#") { t, m -> if (m.payload.isNotEmpty()) seen.add(t) }
        // Gives any retained message one second to arrive before checking.
        Thread.sleep(1000)
        later.disconnect()
        assertTrue(seen.toString(), seen.isEmpty())
    }
}
