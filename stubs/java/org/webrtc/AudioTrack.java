// Stand-in for the WebRTC library (org.webrtc): an audio track without audio.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private volatile double volume = 1;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
