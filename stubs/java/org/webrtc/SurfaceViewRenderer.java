// Stand-in for the WebRTC library (org.webrtc): a plain SurfaceView that keeps its renderer settings; nothing is drawn without EGL.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * onFrame reports only the first frame after init or clearImage and never calls
 * onFrameResolutionChanged, which the WebRTC renderer calls when the frame size or rotation
 * changes.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean hardwareScaler;
    private boolean initialized;
    private int frames;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        initialized = true;
        frames = 0;
    }

    public synchronized void release() {
        initialized = false;
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public synchronized void clearImage() {
        frames = 0;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (initialized && frames++ == 0 && rendererEvents != null) rendererEvents.onFirstFrameRendered();
    }
}
