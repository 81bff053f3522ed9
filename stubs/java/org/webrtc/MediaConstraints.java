// Stand-in for the WebRTC library (org.webrtc): key/value constraints such as OfferToReceiveAudio.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * Stub-only helper; first matching key wins, mandatory list first.
     */
    boolean isTrue(String key) {
        for (List<KeyValuePair> list : List.of(mandatory, optional))
            for (KeyValuePair p : list) if (p.key.equals(key)) return "true".equals(p.value);
        return false;
    }
}
