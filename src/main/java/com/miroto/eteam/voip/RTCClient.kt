/*
 * Wraps one WebRTC peer connection built in init, with ICE servers read from an optional JSON
 * array of objects holding "urls", "username" and "credential". startLocalVideoCapture adds a
 * microphone track and, when a front camera exists, a 320x240 camera track at 30 fps. call and
 * answer create the offer or answer, set it as the local description and pass it on to the
 * caller's observer; call also broadcasts the offer SDP. Remote descriptions and ICE candidates
 * come in through onRemoteSessionReceived and addIceCandidate, and endCall stops the camera and
 * closes the connection.
 */
package com.miroto.eteam.voip

import android.app.Application
import android.content.Intent
import android.util.Log
import org.json.JSONArray
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper

/**
 * WebRTC side of a SIP call: one peer connection with the local microphone (and camera) tracks.
 * The offer made by call goes to JettyWSService as "sendOfferSDP".
 */
class RTCClient(private val context: Application, observer: PeerConnection.Observer, iceServers: JSONArray? = null) {
    private val TAG = "RTCClient"
    /**
     * The EGL context that the camera's SurfaceTextureHelper is created on.
     */
    private val eglBase = EglBase.create()
    private val factory: PeerConnectionFactory
    private val peerConnection: PeerConnection?
    private val constraints = MediaConstraints().apply {
        // Offers and answers ask to receive audio; nothing here asks to receive video.
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
    }
    private var localAudioTrack: AudioTrack? = null
    private var videoCapturer: CameraVideoCapturer? = null
    var remoteSessionDescription: SessionDescription? = null

    init {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        val servers = ArrayList<PeerConnection.IceServer>()
        // A null array runs the loop zero times, so the !! below is reached only when the array
        // exists.
        for (i in 0 until (iceServers?.length() ?: 0)) {
            val o = iceServers!!.getJSONObject(i)
            // optString gives "" for a missing username or credential.
            servers.add(PeerConnection.IceServer.builder(o.getString("urls")).setUsername(o.optString("username"))
                .setPassword(o.optString("credential")).createIceServer())
        }
        // createPeerConnection may return null, and every later call on the connection then does
        // nothing.
        peerConnection = factory.createPeerConnection(servers, observer)
    }

    fun startLocalVideoCapture() {
        // Once the audio track exists, later calls return at once, so tracks are not added twice.
        if (localAudioTrack != null) return
        localAudioTrack = factory.createAudioTrack("audio0", factory.createAudioSource(MediaConstraints()))
        peerConnection?.addTrack(localAudioTrack, listOf("stream0"))
        val enumerator = Camera2Enumerator(context)
        // Without a front-facing camera, only the audio track is sent.
        val name = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) } ?: return
        val videoSource = factory.createVideoSource(false)
        videoCapturer = enumerator.createCapturer(name, null)
        videoCapturer!!.initialize(SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext), context, videoSource.capturerObserver)
        videoCapturer!!.startCapture(320, 240, 30)
        peerConnection?.addTrack(factory.createVideoTrack("video0", videoSource), listOf("stream0"))
    }

    fun call(target: String, sdpObserver: SdpObserver) {
        Log.d(TAG, "call $target")
        // The delegate forwards every observer callback except onCreateSuccess, which first sets
        // the local description.
        peerConnection?.createOffer(object : SdpObserver by sdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                peerConnection.setLocalDescription(AppSdpObserver(), desc)
                // setPackage keeps the broadcast inside this app.
                context.sendBroadcast(Intent("com.miroto.eteam.jettywsservice").setPackage(context.packageName)
                    .putExtra("event", "sendOfferSDP").putExtra("desc", desc!!.description))
                // The caller hears of success only after the local description is requested and
                // the broadcast is sent.
                sdpObserver.onCreateSuccess(desc)
            }
        }, constraints)
    }

    fun answer(sdpObserver: SdpObserver) {
        peerConnection?.createAnswer(object : SdpObserver by sdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                peerConnection.setLocalDescription(AppSdpObserver(), desc)
                sdpObserver.onCreateSuccess(desc)
            }
        }, constraints)
    }

    fun onRemoteSessionReceived(sessionDescription: SessionDescription) {
        // Stored before it is applied. The results of setRemoteDescription go to an
        // AppSdpObserver, not to the caller.
        remoteSessionDescription = sessionDescription
        peerConnection?.setRemoteDescription(AppSdpObserver(), sessionDescription)
    }

    fun addIceCandidate(iceCandidate: IceCandidate?) {
        peerConnection?.addIceCandidate(iceCandidate)
    }

    fun enableAudio(audioEnabled: Boolean) {
        // Before startLocalVideoCapture there is no track, and this does nothing.
        localAudioTrack?.setEnabled(audioEnabled)
    }

    fun endCall() {
        // The camera stops first, if one was started, and then the connection closes.
        videoCapturer?.stopCapture()
        peerConnection?.close()
    }
}
