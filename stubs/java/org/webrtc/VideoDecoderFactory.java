// Stand-in for the WebRTC library (org.webrtc): chooses video decoders; no codecs on the JVM.
package org.webrtc;

/**
 * Declares neither createDecoder nor getSupportedCodecs, which the library's interface has.
 */
public interface VideoDecoderFactory {
}
