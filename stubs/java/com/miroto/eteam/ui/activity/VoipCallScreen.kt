// Stand-in for the web page's own native call screens, VoipConnect, VoipIncoming and VoipComing: the SIP-over-UDP
// calling behind them can't be had here. It shows the call it was opened for, and it closes on its hang-up button or
// on the page's hangup (the "CANCEL" broadcast). AppConfig.is_Call is left to the page's events.
package com.miroto.eteam.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

abstract class VoipCallScreen : AppCompatActivity() {
    private val cancelBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getStringExtra("action") == "CANCEL") finish()
        }
    }

    /** The call this screen was opened for, as its extras give it. */
    abstract fun callText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        screen.addView(TextView(this).apply { text = callText() })
        screen.addView(Button(this).apply { text = "Hang up"; setOnClickListener { finish() } })
        setContentView(screen)
        registerReceiver(cancelBroadcastReceiver, IntentFilter("CANCEL"), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(cancelBroadcastReceiver)
        super.onDestroy()
    }
}

/** The page's "webrtc" dial: "content" is the dial's JSON. */
class VoipConnect : VoipCallScreen() {
    override fun callText(): String {
        val dial = JSONObject(intent.getStringExtra("content") ?: "{}")
        return dial.optString("toURI") + "\n" + dial.optString("pstnNumbers")
    }
}

/** The page's "VoiceCall" voipconfirm: "content" is its VoipInfo. */
class VoipIncoming : VoipCallScreen() {
    override fun callText() = (intent.getSerializableExtra("content") as? VoipInfo)?.sipUri ?: ""
}

/** The page's "SipCall" voipconfirm: "caller" is the caller's name. */
class VoipComing : VoipCallScreen() {
    override fun callText() = intent.getStringExtra("caller") ?: ""
}
