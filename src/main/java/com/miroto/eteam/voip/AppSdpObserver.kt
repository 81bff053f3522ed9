/*
 * Implements every SdpObserver callback as an empty body; subclasses can override just the
 * callbacks they need.
 */
package com.miroto.eteam.voip

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class AppSdpObserver : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription?) {

    }

    override fun onSetSuccess() {
    }

    override fun onCreateFailure(error: String?) {

    }

    override fun onSetFailure(error: String?) {
    }
}
