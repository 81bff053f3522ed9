// Stand-in for the WebRTC library (org.webrtc): the frame type; no frames are produced without a media engine.
package org.webrtc;

public class VideoFrame {
    /**
     * No frame can be built here; the library's public constructor takes a buffer, a rotation and
     * a timestamp.
     */
    private VideoFrame() {
    }
}
