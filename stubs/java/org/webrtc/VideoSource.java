// Stand-in for the WebRTC library (org.webrtc): a video source that follows its capturer's started/stopped state.
package org.webrtc;

/**
 * Captured frames are dropped here, whereas the WebRTC source passes them on to its tracks.
 */
public class VideoSource {
    private final boolean isScreencast;
    private volatile boolean capturing;
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        capturing = false;
    }
}
