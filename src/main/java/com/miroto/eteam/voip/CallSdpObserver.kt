/*
 * Its only override defers to AppSdpObserver's empty handler, adding nothing.
 */
package com.miroto.eteam.voip

import org.webrtc.SessionDescription

class CallSdpObserver : AppSdpObserver() {
    override fun onCreateSuccess(sdp: SessionDescription?) {
        super.onCreateSuccess(sdp)
    }
}
