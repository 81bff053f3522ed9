package com.miroto.eteam.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/** Receiver of audio-route changes (headset connected, audio becoming noisy); it logs what it gets. */
class BluetoothConnectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only logs the action; no audio route is changed here.
        Log.d("BluetoothConnectionReceiver", "onReceive ${intent.action}")
    }
}
