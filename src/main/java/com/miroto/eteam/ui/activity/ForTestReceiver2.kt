/*
 * Logs the message string extra of each received broadcast under tag Receiver2; a null intent logs
 * null.
 */
package com.miroto.eteam.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ForTestReceiver2 : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("Receiver2", "Received: ${intent?.getStringExtra("message")}")
    }
}
