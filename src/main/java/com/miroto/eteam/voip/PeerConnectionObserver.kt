/*
 * Implements every PeerConnection.Observer callback with an empty body, covering ICE gathering and
 * candidates, signaling state, added and removed streams and tracks, data channels and
 * renegotiation. Being open, it lets a subclass override only the events it handles and inherit
 * silent no-ops for the rest.
 */
package com.miroto.eteam.voip

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

open class PeerConnectionObserver : PeerConnection.Observer {
    override fun onRenegotiationNeeded() {

    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {

    }

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {

    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {

    }

    override fun onIceCandidate(candidate: IceCandidate?) {
    }

    override fun onAddStream(stream: MediaStream?) {
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState?) {

    }

    override fun onDataChannel(channel: DataChannel?) {

    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {

    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onRemoveStream(stream: MediaStream?) {
    }
}
