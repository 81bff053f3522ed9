/*
 * Logs the "Name" extra of any broadcast it receives. Whatever the intent held, it then answers
 * with a "CameraControl" broadcast that carries a fixed "Name" extra and is addressed to a single
 * package.
 */
package com.miroto.eteam.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class CPCReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras
        if (extras != null && extras.containsKey("Name")) {
            val name: String = extras.getString("Name")!!
            Log.d("CPCReceiver",name)
        }
        sendBroadcast(context!!)
    }

    fun sendBroadcast(context: Context){
        val intent=Intent()
        intent.action="CameraControl"
        intent.setPackage("com.dingsoft.webrtc.webrtcroom")
        intent.putExtra("Name", "boardcasttest")
        // Android skips packages in the stopped state by default, so this flag lets the reply
        // reach the target even when it has not been started.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)

        context.sendBroadcast(intent)
        Log.d("CPCReceiver","SendBoardcast back")
    }
}
