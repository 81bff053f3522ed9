// Stand-in for the WebRTC library (org.webrtc): a microphone source; nothing is recorded on the JVM.
package org.webrtc;

public class AudioSource {
    private volatile boolean disposed;

    AudioSource() {
    }

    public void dispose() {
        disposed = true;
    }
}
