/*
 * Receives each locally created session description and each gathered ICE candidate for
 * signalling.
 */
package com.miroto.eteam.webrtcmodule;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface SDPListener {

    void getSDPcallback(SessionDescription sdp);

    void getICEscallback(IceCandidate iceCandidate);
}
