/*
 * Owns one WebRTC peer connection and acts as both its SDP observer and its event observer,
 * passing what happens to the eTeamRtcClient given at construction. When an offer or answer is
 * created, it is applied as the local description, kept, and handed to the client's SDP listener.
 * That listener also receives each locally gathered ICE candidate. Signaling, ICE and connection
 * state changes and incoming video tracks go to the client's RTC listener, and the id is the label
 * reported with remote video.
 */
package com.miroto.eteam.webrtcmodule;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public class Peer implements SdpObserver, PeerConnection.Observer {
    private static final String TAG = Peer.class.getCanonicalName();
    /**
     * The factory creates this with this object as observer, so every callback below concerns this
     * connection.
     */
    private PeerConnection pc;
    private String id;
    /**
     * Holds the last SDP this peer created and set locally; it is null until onCreateSuccess runs.
     */
    private SessionDescription SDP;
    /**
     * getICEs returns this same list, not a copy.
     */
    private List<IceCandidate> ICEs = new ArrayList<>();
    private eTeamRtcClient eTeamRtcClient;

    public Peer(String id, PeerConnectionFactory factory, PeerConnection.RTCConfiguration RTCConfig, eTeamRtcClient eTeamRtcClient) {
        Log.d(TAG, "new Peer: " + id);
        this.pc = factory.createPeerConnection(RTCConfig, this);
        this.id = id;
        this.eTeamRtcClient = eTeamRtcClient;
    }

    public PeerConnection getPc() {
        return pc;
    }

    public void setPc(PeerConnection pc) {
        this.pc = pc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SessionDescription getSDP() {
        return SDP;
    }

    public List<IceCandidate> getICEs() {
        return ICEs;
    }


    //SdpObserver
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(TAG, "onCreateSuccess " + sessionDescription.type.canonicalForm());
        // Passing this as observer means the result of setting the description arrives in
        // onSetSuccess or onSetFailure, which both do nothing.
        pc.setLocalDescription(this, sessionDescription);
        SDP = sessionDescription;
        // This is forwarded after the local description is set, so the listener gets the same
        // object stored in SDP.
        this.eTeamRtcClient.getSdpListener().getSDPcallback(sessionDescription);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        Log.d(TAG, "SDP Create Failue : " + error);
    }

    @Override
    public void onSetFailure(String error) {
    }

    //PeerConnection.Observer
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.d(TAG, "onSignalingChange " + signalingState);
        // Signaling and overall connection state share the overloaded onRTCConnectionState; the
        // argument type tells them apart.
        this.eTeamRtcClient.getRtcListener().onRTCConnectionState(signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(TAG, "onIceConnectionChange " + iceConnectionState);
        this.eTeamRtcClient.getRtcListener().onRTCICEConnectionState(iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.d(TAG, "onIceGatheringChange " + iceGatheringState);
        this.eTeamRtcClient.getRtcListener().onRTCICEGatheringState(iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d(TAG, "onIceCandidate " + iceCandidate.sdpMid);
        // Each candidate goes out as soon as it is gathered, with one call per candidate.
        this.eTeamRtcClient.getSdpListener().getICEscallback(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(TAG, "onAddStream " + mediaStream.getId());
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(TAG, "onRemoveStream " + mediaStream.getId());
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        MediaStreamTrack track = transceiver.getReceiver().track();
        Log.d(TAG, "onTrack " + track.id() + " ; " + track.kind());
        // Only video tracks reach the listener, labelled with this peer's id; audio tracks are
        // logged and nothing more.
        if (track instanceof VideoTrack)
            this.eTeamRtcClient.getRtcListener().onAddRemoteStream(id, (VideoTrack) track);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        Log.d(TAG, "onConnectionChange = " + newState.name());
        this.eTeamRtcClient.getRtcListener().onRTCConnectionState(newState);

    }
}
