// Stand-in for the WebRTC library (org.webrtc): chooses video encoders; no codecs on the JVM.
package org.webrtc;

/**
 * Declares neither createEncoder nor getSupportedCodecs, which the library's interface has.
 */
public interface VideoEncoderFactory {
}
