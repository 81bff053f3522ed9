// Stand-in for the WebRTC library (org.webrtc): a local track sent on a connection, with its stream ids.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private final MediaStreamTrack track;
    private final List<String> streamIds;

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = new ArrayList<>(streamIds);
    }

    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }

    public List<String> getStreams() {
        // Returns the stub's own list; the library builds a new list on each call.
        return streamIds;
    }
}
