/*
 * Receives a peer connection's errors, its signaling, connection, ICE connection and ICE gathering
 * state changes, and remote video tracks as they are added or removed, keyed by connection id.
 */
package com.miroto.eteam.webrtcmodule;

import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

public interface RtcListener {

    void onRTCError(String err);
    void onRTCConnectionState(PeerConnection.SignalingState ss);
    void onRTCConnectionState(PeerConnection.PeerConnectionState pcs);
    void onRTCICEConnectionState(PeerConnection.IceConnectionState ics);
    void onRTCICEGatheringState(PeerConnection.IceGatheringState igs);
    void onAddRemoteStream( String pconnid /*other side PeerConnectionId*/, VideoTrack remoteStream);
    void onRemoveRemoteStream(String pconnid);


}
