// Stand-in for the WebRTC library (org.webrtc): no media or network on the JVM; runs offer/answer, gathers a 127.0.0.1 host candidate per media section once both descriptions are set, and connects when a remote candidate is known.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    public static class IceServer {
        @Deprecated
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;

        @Deprecated
        public IceServer(String uri) {
            this(uri, "", "");
        }

        @Deprecated
        public IceServer(String uri, String username, String password) {
            this(Collections.singletonList(uri), username, password);
        }

        private IceServer(List<String> urls, String username, String password) {
            this.uri = urls.get(0);
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = new ArrayList<>(urls);
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    // One signaling thread: every observer callback runs on it, as in the library.
    private static volatile Thread signalingThread;
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return signalingThread = t;
    });

    private final RTCConfiguration config;
    private final Observer observer;
    private final String ufrag = random(4);
    private final String pwd = random(24);
    private final long sessionId = ThreadLocalRandom.current().nextLong(1L << 62);
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private int localCandidates;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    private static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        return b.toString();
    }

    private static <T> T onSignaling(Callable<T> call) {
        try {
            return Thread.currentThread() == signalingThread ? call.call() : SIGNALING.submit(call).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean closed() {
        return signalingState == SignalingState.CLOSED;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    /**
     * Adds a sender even after close, or for a track that already has one; the library refuses
     * both, and its Java addTrack then throws.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        return onSignaling(() -> {
            RtpSender sender = new RtpSender(track, streamIds);
            senders.add(sender);
            SIGNALING.execute(() -> {
                if (!closed()) observer.onRenegotiationNeeded();
            });
            return sender;
        });
    }

    /**
     * Always returns true and works under either sdpSemantics; the library accepts addStream only
     * with Plan B.
     */
    public boolean addStream(MediaStream stream) {
        for (MediaStreamTrack track : stream.audioTracks) addTrack(track, Collections.singletonList(stream.getId()));
        for (MediaStreamTrack track : stream.videoTracks) addTrack(track, Collections.singletonList(stream.getId()));
        return true;
    }

    /**
     * Only OfferToReceiveAudio and OfferToReceiveVideo are read here; the library also honours
     * other offer constraints such as IceRestart.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (closed()) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            List<String[]> sections = new ArrayList<>();
            for (String kind : new String[]{MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
                String want = "OfferToReceive" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
                if (sender(kind) != null || (constraints != null && constraints.isTrue(want)))
                    sections.add(new String[]{kind, String.valueOf(sections.size())});
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(sections, true)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(sections(remoteDescription.description), false)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> apply(sdpObserver, sdp, true));
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> apply(sdpObserver, sdp, false));
    }

    /** Candidates added before the remote description is set are refused, as in the library. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return onSignaling(() -> {
            if (candidate == null || remoteDescription == null || closed()) return false;
            remoteCandidates.add(candidate);
            SIGNALING.execute(this::checkConnected);
            return true;
        });
    }

    public void close() {
        onSignaling(() -> {
            if (closed()) return null;
            observer.onSignalingChange(signalingState = SignalingState.CLOSED);
            observer.onIceConnectionChange(iceConnectionState = IceConnectionState.CLOSED);
            observer.onConnectionChange(connectionState = PeerConnectionState.CLOSED);
            return null;
        });
    }

    /**
     * Only closes here; the library also disposes its local streams, senders, receivers and
     * transceivers and frees the native connection.
     */
    public void dispose() {
        close();
    }

    private RtpSender sender(String kind) {
        for (RtpSender s : senders) if (s.track().kind().equals(kind)) return s;
        return null;
    }

    private static boolean isMedia(String kind) {
        return kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) || kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND);
    }

    /** Media sections of an SDP: {kind, mid, direction, msid stream, msid track}. */
    private static List<String[]> sections(String sdp) {
        List<String[]> out = new ArrayList<>();
        String[] cur = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) out.add(cur = new String[]{line.substring(2).split(" ")[0], String.valueOf(out.size()), "sendrecv", null, null});
            else if (cur == null) continue;
            else if (line.startsWith("a=mid:")) cur[1] = line.substring(6).trim();
            else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)\\s*")) cur[2] = line.substring(2).trim();
            else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).trim().split(" ");
                cur[3] = ids[0];
                cur[4] = ids.length > 1 ? ids[1] : null;
            }
        }
        return out;
    }

    /**
     * Writes fixed payloads, opus 111 and VP8 96, with no fingerprint or candidate lines; the
     * library lists every codec it supports and a DTLS fingerprint.
     */
    private String sdp(List<String[]> sections, boolean offer) {
        StringBuilder b = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (!sections.isEmpty()) {
            b.append("a=group:BUNDLE");
            for (String[] s : sections) b.append(' ').append(s[1]);
            b.append("\r\n");
        }
        for (String[] s : sections) {
            boolean audio = s[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            if (!isMedia(s[0])) {
                b.append("m=").append(s[0]).append(" 0 UDP/TLS/RTP/SAVPF 0\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(s[1]).append("\r\n");
                continue;
            }
            RtpSender sender = sender(s[0]);
            b.append("m=").append(s[0]).append(audio ? " 9 UDP/TLS/RTP/SAVPF 111" : " 9 UDP/TLS/RTP/SAVPF 96")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                    .append("\r\na=setup:").append(offer ? "actpass" : "active").append("\r\na=mid:").append(s[1]).append("\r\n");
            if (sender == null) b.append("a=recvonly\r\n");
            else b.append("a=sendrecv\r\na=msid:").append(sender.getStreams().isEmpty() ? "-" : sender.getStreams().get(0))
                    .append(' ').append(sender.id()).append("\r\n");
            b.append("a=rtcp-mux\r\n").append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
        }
        return b.toString();
    }

    private SignalingState next(boolean local, SessionDescription.Type type) {
        SignalingState s = signalingState;
        SignalingState offer = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState theirOffer = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        SignalingState pranswer = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        switch (type) {
            case OFFER:
                return s == SignalingState.STABLE || s == offer ? offer : null;
            case PRANSWER:
                return s == theirOffer || s == pranswer ? pranswer : null;
            case ANSWER:
                return s == theirOffer || s == pranswer ? SignalingState.STABLE : null;
            default:
                return s == SignalingState.CLOSED ? null : SignalingState.STABLE;
        }
    }

    private void apply(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
        SignalingState next = closed() ? null : next(local, sdp.type);
        if (next == null) {
            sdpObserver.onSetFailure("Failed to set " + (local ? "local " : "remote ") + sdp.type.canonicalForm()
                    + " sdp: Called in wrong state: " + signalingState);
            return;
        }
        SessionDescription kept = sdp.type == SessionDescription.Type.ROLLBACK ? null : sdp;
        if (local) localDescription = kept;
        else remoteDescription = kept;
        if (next != signalingState) observer.onSignalingChange(signalingState = next);
        if (!local && kept != null) addRemoteTracks(kept.description);
        sdpObserver.onSetSuccess();
        // The library starts gathering as soon as the local description is set, so its offerer
        // sees candidates before any answer; here none come until both descriptions are set.
        if (localDescription != null && remoteDescription != null && iceGatheringState == IceGatheringState.NEW) gather();
        checkConnected();
    }

    private void addRemoteTracks(String sdp) {
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        for (String[] s : sections(sdp)) {
            if (!isMedia(s[0]) || s[2].equals("recvonly") || s[2].equals("inactive") || transceiver(s[1]) != null) continue;
            String trackId = s[4] != null ? s[4] : UUID.randomUUID().toString();
            MediaStream stream = streams.computeIfAbsent(s[3] != null ? s[3] : "default", MediaStream::new);
            MediaStreamTrack track = s[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? new AudioTrack(trackId) : new VideoTrack(trackId);
            if (track instanceof AudioTrack) stream.addTrack((AudioTrack) track);
            else stream.addTrack((VideoTrack) track);
            RtpTransceiver transceiver = new RtpTransceiver(s[1], sender(s[0]), new RtpReceiver(track));
            transceivers.add(transceiver);
            observer.onAddTrack(transceiver.getReceiver(), new MediaStream[]{stream});
            if (config.sdpSemantics == SdpSemantics.UNIFIED_PLAN) observer.onTrack(transceiver);
        }
        for (MediaStream stream : streams.values()) observer.onAddStream(stream);
    }

    private RtpTransceiver transceiver(String mid) {
        for (RtpTransceiver t : transceivers) if (t.getMid().equals(mid)) return t;
        return null;
    }

    /**
     * Ignores iceServers, iceTransportsType and tcpCandidatePolicy and never contacts a STUN or
     * TURN server, so host candidates are all it makes, unlike the library.
     */
    private void gather() {
        observer.onIceGatheringChange(iceGatheringState = IceGatheringState.GATHERING);
        List<String[]> sections = sections(localDescription.description);
        for (int i = 0; i < sections.size(); i++) {
            if (!isMedia(sections.get(i)[0]) || (localCandidates > 0 && config.bundlePolicy == BundlePolicy.MAXBUNDLE)) continue;
            int port = ThreadLocalRandom.current().nextInt(49152, 65536);
            String line = "candidate:" + ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE) + " 1 udp 2122260223 127.0.0.1 "
                    + port + " typ host generation 0 ufrag " + ufrag + " network-id 1";
            localCandidates++;
            observer.onIceCandidate(new IceCandidate(sections.get(i)[1], i, line));
        }
        observer.onIceGatheringChange(iceGatheringState = IceGatheringState.COMPLETE);
    }

    /**
     * Moves to CONNECTED at once, in one call, without connectivity checks; the library gets there
     * only after STUN binding checks succeed, and may end in FAILED instead.
     */
    private void checkConnected() {
        if (closed() || iceConnectionState != IceConnectionState.NEW || localCandidates == 0 || remoteDescription == null
                || (remoteCandidates.isEmpty() && !remoteDescription.description.contains("a=candidate:"))) return;
        observer.onIceConnectionChange(iceConnectionState = IceConnectionState.CHECKING);
        observer.onConnectionChange(connectionState = PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(iceConnectionState = IceConnectionState.CONNECTED);
        observer.onConnectionChange(connectionState = PeerConnectionState.CONNECTED);
    }
}
