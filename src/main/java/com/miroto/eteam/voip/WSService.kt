/*
 * Wraps the Java-WebSocket client with a fixed server URI and HTTP headers; each callback only
 * logs, and subclasses are expected to override them for real handling.
 */
package com.miroto.eteam.voip

import android.util.Log
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * The class is open so that subclasses can replace these logging callbacks.
 */
open class WSService(serverURI: URI?, httpHeaders: Map<String, String>) : WebSocketClient(serverURI, httpHeaders) {

    val TAG = "WSService"
    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.d(TAG, "websocket open = ${handshakedata}")
    }

    override fun onMessage(message: String?) {
        Log.d(TAG, "websocket msg = ${message}")
    }

    /**
     * The reason and the remote flag tell apart a close started by the server from a local one;
     * only the reason is logged.
     */
    override fun onClose(code: Int, reason: String?, remote: Boolean) {

        Log.d(TAG, "websocket close, ${reason}")
    }

    override fun onError(ex: Exception?) {
        Log.d(TAG, "websocket error = ${ex}")
    }


}
