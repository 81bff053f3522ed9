// Stand-in for the WebRTC library (org.webrtc): the default decoder choice; no codecs on the JVM.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
