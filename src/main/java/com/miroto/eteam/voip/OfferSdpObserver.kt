/*
 * Reports successful offer creation through the activity's Logd; both set callbacks and the
 * creation failure are left empty.
 */
package com.miroto.eteam.voip

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class OfferSdpObserver(private val activity: RTCActivity) : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription?) {
        activity.Logd("SIP rtc offer create success", true)
    }

    override fun onSetSuccess() {

    }

    override fun onCreateFailure(error: String?) {

    }

    override fun onSetFailure(error: String?) {

    }
}
