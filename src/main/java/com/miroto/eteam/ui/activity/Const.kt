package com.miroto.eteam.ui.activity

/** Request code of the outgoing call screen opened by the page's "webrtc" dial. */
const val WEBcall = 1004

object Const {
    /** AES key shared with the web page for its "###" VoIP data; placeholder value (see README). */
    const val VoipAES_KEY = "CHANGEME_VOIPKEY"
}

/** Caller names, keyed by the two digits the page puts at offset 6 of a request id. */
object TempEmpTO {
    /**
     * Keys are two-character strings such as "07"; values are caller names.
     */
    @JvmField val list = HashMap<String, String>()
}
