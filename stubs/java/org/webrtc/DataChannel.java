// Stand-in for the WebRTC library (org.webrtc): the data channel type; none is ever opened.
package org.webrtc;

public class DataChannel {
    private DataChannel() {
    }
}
