/*
 * Holds six media settings: whether video is on, the capture width, height and frame rate,
 * hardware video codec use, and the no-audio-processing flag.
 */
package com.miroto.eteam.webrtcmodule;

/**
 * Media settings for eTeamRtcClient, in the order SingleCallActivtiy passes them; only those the client uses are kept.
 */
public class PeerConnectionParameters {
    public final boolean videoCallEnabled, videoCodecHwAcceleration, noAudioProcessing;
    public final int videoWidth, videoHeight, videoFps;

    /**
     * The constructor takes 22 positional arguments and keeps only six; the rest are accepted and
     * dropped. Neighbouring arguments share types, e.g. videoWidth, videoHeight and videoFps are
     * adjacent ints, so passing them in the wrong order still compiles.
     */
    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight,
            int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
            int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
            boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
            boolean enableLevelControl, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.noAudioProcessing = noAudioProcessing;
    }
}
