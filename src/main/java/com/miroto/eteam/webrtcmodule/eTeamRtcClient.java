/*
 * Holds one PeerConnectionFactory, one RTC configuration and one local audio track, and builds a
 * Peer per remote id on first use through peer(), attaching the local audio track and, once the
 * camera runs, the local video track. Signalling moves through the public methods: join creates an
 * offer, getOffer and getAnswer set remote descriptions, SendAnswer creates an answer and
 * getCandidate adds ICE candidates, each passing the Peer as the SDP observer. startCamera builds
 * the capture chain once and adds its track to every existing Peer, so peers made before or after
 * the camera both carry video. exit tears down in order: connections, capture, sources, then the
 * factory they were made from.
 */
package com.miroto.eteam.webrtcmodule;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * WebRTC side of a call: one factory and local audio (and camera) tracks shared by a Peer per remote id.
 * Created SDP and ICE go to the SDPListener, connection events to the RtcListener (both through Peer).
 */
public class eTeamRtcClient {
    private static final String TAG = "eTeamRtcClient";
    /**
     * Stream id given to every local track and the prefix of the track ids, giving "ARDAMSa0" for
     * audio and "ARDAMSv0" for video.
     */
    private static final String STREAM_ID = "ARDAMS";
    private final Context context;
    private final EglBase eglBase;
    private final PeerConnectionParameters params;
    private final RtcListener rtcListener;
    private final SDPListener sdpListener;
    private final PeerConnectionFactory factory;
    private final PeerConnection.RTCConfiguration rtcConfig;
    private final MediaConstraints sdpConstraints = new MediaConstraints();
    /**
     * One Peer per remote id, filled by peer() and emptied only by exit.
     */
    private final Map<String, Peer> peers = new HashMap<>();
    private final AudioSource audioSource;
    private final AudioTrack localAudioTrack;
    /**
     * Camera chain, null until the first startCamera; exit disposes whichever parts were created.
     */
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private CameraVideoCapturer capturer;
    private SurfaceTextureHelper surfaceTextureHelper;

    public eTeamRtcClient(Context context, EglBase eglBase, PeerConnectionParameters params, RtcListener rtcListener, SDPListener sdpListener) {
        // Passes null ICE servers, so parseIceServers falls back to its single default STUN
        // server.
        this(context, eglBase, params, rtcListener, sdpListener, null);
    }

    /** @param iceServers JSON array of {urls, username, credential}, as stored in the "IceServer" preferences */
    public eTeamRtcClient(Context context, EglBase eglBase, PeerConnectionParameters params, RtcListener rtcListener, SDPListener sdpListener, String iceServers) {
        this.context = context;
        this.eglBase = eglBase;
        this.params = params;
        this.rtcListener = rtcListener;
        this.sdpListener = sdpListener;
        // The factory must be initialized before the builder runs; this happens on every
        // construction.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        // Without an EglBase the builder keeps its own default codec factories.
        if (eglBase != null) {
            boolean hw = params == null || params.videoCodecHwAcceleration;
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), hw, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()));
        }
        factory = builder.createPeerConnectionFactory();

        rtcConfig = new PeerConnection.RTCConfiguration(parseIceServers(iceServers));
        // Unified Plan lets peer() and startCamera add tracks one at a time with addTrack.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Video is asked for in offers and answers only when params turns video calls on; null
        // params means audio only.
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(params != null && params.videoCallEnabled)));

        MediaConstraints audioConstraints = new MediaConstraints();
        // noAudioProcessing turns off echo cancellation, gain control, the high-pass filter and
        // noise suppression; otherwise the constraints stay empty and WebRTC's defaults apply.
        if (params != null && params.noAudioProcessing) {
            for (String key : new String[]{"googEchoCancellation", "googAutoGainControl", "googHighpassFilter", "googNoiseSuppression"})
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(key, "false"));
        }
        audioSource = factory.createAudioSource(audioConstraints);
        // The one audio track every Peer sends.
        localAudioTrack = factory.createAudioTrack(STREAM_ID + "a0", audioSource);
    }

    /**
     * An entry's "urls" may be a string or an array, and "url" is read when "urls" is absent;
     * optString gives empty strings for a missing username or credential. A malformed entry throws
     * and stops the loop, keeping the servers parsed before it. Example:
     * [{"urls":["stun:a","turn:b"],"username":"u","credential":"p"}] gives one IceServer with two
     * URLs.
     */
    private static List<PeerConnection.IceServer> parseIceServers(String json) {
        List<PeerConnection.IceServer> list = new ArrayList<>();
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    List<String> urls = new ArrayList<>();
                    Object u = o.has("urls") ? o.get("urls") : o.get("url");
                    if (u instanceof JSONArray) {
                        for (int j = 0; j < ((JSONArray) u).length(); j++) urls.add(((JSONArray) u).getString(j));
                    } else urls.add(u.toString());
                    list.add(PeerConnection.IceServer.builder(urls).setUsername(o.optString("username"))
                            .setPassword(o.optString("credential")).createIceServer());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "IceServer parse error = " + e.getMessage());
        }
        // A null or empty string, an empty array, or a failure on the first entry all end here
        // with one default STUN server.
        if (list.isEmpty())
            list.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer());
        return list;
    }

    public SDPListener getSdpListener() {
        return sdpListener;
    }

    public RtcListener getRtcListener() {
        return rtcListener;
    }

    /**
     * Returns the existing Peer or makes one; a new connection gets its tracks before any offer or
     * answer, so they appear in its SDP.
     */
    private Peer peer(String id) {
        Peer peer = peers.get(id);
        if (peer == null) {
            peer = new Peer(id, factory, rtcConfig, this);
            peer.getPc().addTrack(localAudioTrack, Collections.singletonList(STREAM_ID));
            if (localVideoTrack != null) peer.getPc().addTrack(localVideoTrack, Collections.singletonList(STREAM_ID));
            peers.put(id, peer);
        }
        return peer;
    }

    /** Opens a connection to the peer and makes the offer. */
    public void join(String id) {
        Peer peer = peer(id);
        // Calling join again for a known id reuses that connection and creates a fresh offer on
        // it.
        peer.getPc().createOffer(peer, sdpConstraints);
    }

    /** The remote offer from the peer. */
    public void getOffer(SessionDescription sdp, String id) {
        Peer peer = peer(id);
        // The first message from an id creates its Peer here, which is where a callee's connection
        // starts; SendAnswer belongs after this, as createAnswer needs a remote offer on the
        // connection.
        peer.getPc().setRemoteDescription(peer, sdp);
    }

    /** Answers the offer set by getOffer. */
    public void SendAnswer(String id) {
        Peer peer = peer(id);
        peer.getPc().createAnswer(peer, sdpConstraints);
    }

    /** The remote answer to this side's offer. */
    public void getAnswer(SessionDescription sdp, String id) {
        Peer peer = peer(id);
        peer.getPc().setRemoteDescription(peer, sdp);
    }

    public void getCandidate(IceCandidate candidate, String id) {
        // A candidate for an unknown id creates a Peer for it, with the local tracks attached.
        peer(id).getPc().addIceCandidate(candidate);
    }

    /** Captures from the camera at cameraIndex into the local renderer and the connections. */
    public void startCamera(SurfaceViewRenderer localRender, int cameraIndex) {
        // Capturer, helper and source are built once and reused, so cameraIndex only matters on
        // the first call; an index past the device list throws, and eglBase must be non-null here.
        if (capturer == null) {
            Camera2Enumerator enumerator = new Camera2Enumerator(context);
            capturer = enumerator.createCapturer(enumerator.getDeviceNames()[cameraIndex], null);
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            videoSource = factory.createVideoSource(capturer.isScreencast());
            capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        }
        // The track is made once and added to every existing Peer; peers made later get it in
        // peer().
        if (localVideoTrack == null) {
            localVideoTrack = factory.createVideoTrack(STREAM_ID + "v0", videoSource);
            for (Peer peer : peers.values()) peer.getPc().addTrack(localVideoTrack, Collections.singletonList(STREAM_ID));
        }
        // closeCamera disables the track, so it is turned back on before capture restarts.
        localVideoTrack.setEnabled(true);
        localVideoTrack.addSink(localRender);
        // Without params capture uses 480x320 at 30 fps.
        int w = params != null ? params.videoWidth : 480, h = params != null ? params.videoHeight : 320, fps = params != null ? params.videoFps : 30;
        capturer.startCapture(w, h, fps);
    }

    public void closeCamera() {
        // Stops capture and disables the track but keeps capturer, source and track, so a later
        // startCamera can resume them.
        if (capturer == null) return;
        try {
            capturer.stopCapture();
        } catch (InterruptedException e) {
            Log.d(TAG, "closeCamera = " + e.getMessage());
        }
        if (localVideoTrack != null) localVideoTrack.setEnabled(false);
    }

    public void switchCamera() {
        // The null handler means the switch result is not reported.
        if (capturer != null) capturer.switchCamera(null);
    }

    /** Closes every connection and releases the media. */
    public void exit() {
        // Connections go before the sources and factory they were built from.
        for (Peer peer : peers.values()) peer.getPc().dispose();
        peers.clear();
        // Capture is stopped before the capturer is disposed.
        closeCamera();
        if (capturer != null) capturer.dispose();
        if (surfaceTextureHelper != null) surfaceTextureHelper.dispose();
        if (videoSource != null) videoSource.dispose();
        audioSource.dispose();
        factory.dispose();
    }
}
