/*
 * Logs Jetty WebSocket events and lets a thread wait for the socket to close. A one-count latch
 * links them: onWebSocketClose counts it down, and awaitClosure blocks until then.
 */
package com.miroto.eteam.voip

import android.util.Log

import java.util.concurrent.CountDownLatch

import org.eclipse.jetty.websocket.api.Session
import org.eclipse.jetty.websocket.api.WebSocketAdapter

open class EventEndPoint : WebSocketAdapter() {
    private val TAG: String = "EventEndPoint"
    /**
     * Once counted down it stays open, so later awaitClosure calls return immediately.
     */
    private val closureLatch: CountDownLatch = CountDownLatch(1)

    override fun onWebSocketConnect(sess: Session?) {
        super.onWebSocketConnect(sess)
        Log.d(TAG, "Endpoint connected: $sess")
    }

    override fun onWebSocketText(message: String) {
        super.onWebSocketText(message)
        Log.d(TAG, "Received TEXT message: $message")
    }

    override fun onWebSocketClose(statusCode: Int, reason: String?) {
        super.onWebSocketClose(statusCode, reason)
        Log.d(TAG, "Socket Closed: [$statusCode] :  $reason")
        closureLatch.countDown()
    }

    override fun onWebSocketError(cause: Throwable) {
        super.onWebSocketError(cause)
        cause.printStackTrace(System.err)
    }

    @Throws(InterruptedException::class)
    fun awaitClosure() {
        Log.d(TAG, "Awaiting closure from remote")
        // Waits with no timeout, blocking the calling thread until a close callback arrives.
        closureLatch.await()
    }
}
