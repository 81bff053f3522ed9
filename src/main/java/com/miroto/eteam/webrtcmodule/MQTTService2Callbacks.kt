/*
 * Three Paho callback objects that report an MQTTService2 client's events back to the service.
 * MqttServiceCallback turns connects, reconnects and lost connections into history lines and
 * ConnectState changes, and logs incoming payloads. ConnectActionListener sets the offline buffer
 * after a successful connect and logs a failed one. DisconnectCallback ignores every event it
 * gets.
 */
package com.miroto.eteam.webrtcmodule

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttMessage

// MQTTService2's client callbacks; MQTTService.java does the same inline.

/** Reports (re)connects and a lost connection to the service. */
class MqttServiceCallback(private val service: MQTTService2) : MqttCallbackExtended {
    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        // Client "c1" reconnecting to server S logs "c1 Reconnected to : S"; a first connect logs
        // "c1 Connected to: S".
        service.addToHistory(service.clientId + (if (reconnect) " Reconnected to : " else " Connected to: ") + serverURI)
        service.ConnectState(MQTTCallback.STATE.conneted)
    }

    override fun connectionLost(cause: Throwable?) {
        // A null cause logs "cause = null".
        service.addToHistory("The Connection was lost. cause = " + cause?.localizedMessage)
        service.ConnectState(MQTTCallback.STATE.disconnect)
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        // Incoming messages are only written to the history, decoded with the platform charset; a
        // null message logs "null".
        service.addToHistory("Incoming message: " + message?.payload?.let { String(it) })
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
}

/** After the first connect, buffers up to 100 messages while offline. */
class ConnectActionListener(private val service: MQTTService2) : IMqttActionListener {
    override fun onSuccess(asyncActionToken: IMqttToken?) {
        try {
            // Up to 100 messages published while offline are kept in memory, not persisted. When
            // the buffer is full, new messages are refused rather than the oldest being dropped.
            val options = DisconnectedBufferOptions()
            options.isBufferEnabled = true
            options.bufferSize = 100
            options.isPersistBuffer = false
            options.isDeleteOldestMessages = false
            // Skipped when the service has no client; any exception here is only printed.
            service.mqttAndroidClient?.setBufferOpts(options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        // Logs the service's own server URI, not one taken from the token.
        service.addToHistory("Failed to connect to: " + service.serverUri)
        exception?.printStackTrace()
    }
}

/** Set once the client is disconnected: later events are ignored. */
class DisconnectCallback : MqttCallback {
    override fun connectionLost(cause: Throwable?) {}
    override fun messageArrived(topic: String?, message: MqttMessage?) {}
    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
}
