// Stand-in for the WebRTC library (org.webrtc): no GL texture on the JVM; only the helper's lifetime.
package org.webrtc;

public class SurfaceTextureHelper {
    private final String threadName;
    private volatile boolean disposed;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // sharedContext is ignored and no thread is started here; the library's create starts a
        // handler thread named threadName.
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
        disposed = true;
    }
}
