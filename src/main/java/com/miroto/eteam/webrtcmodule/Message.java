/*
 * Wraps either a WebRTC session description or an ICE candidate and converts it to and from a JSON
 * envelope for signalling. encode writes {type, payload}, where type is one of the two string
 * constants and payload holds the fields of the wrapped object. decode reads the same layout back
 * and returns a new SessionDescription or IceCandidate, or null.
 */
package com.miroto.eteam.webrtcmodule;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class Message {
    public final String _SessionDescription = "SessionDescription";
    public final String _IceCandidate = "IceCandidate";

    public enum message_type {
        SessionDescription,
        IceCandidate
    }

    /**
     * The one-argument constructors set only the field matching type; the no-argument constructor
     * leaves all three null, which suits decode but not encode.
     */
    SessionDescription sessionDescription;
    IceCandidate iceCandidate;
    message_type type;

    public Message() {
    }

    public Message(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
        type = message_type.SessionDescription;
    }

    public Message(IceCandidate iceCandidate) {
        this.iceCandidate = iceCandidate;
        type = message_type.IceCandidate;
    }

    public JSONObject encode() {
        JSONObject jso = new JSONObject();
        JSONObject payload = new JSONObject();
        // Switching on a null type throws NullPointerException, so encode needs an instance built
        // from a description or a candidate.
        switch (type) {
            case SessionDescription:
                try {
                    payload.put("sdp", sessionDescription.description);
                    payload.put("type", sessionDescription.type.canonicalForm());
                    jso.put("payload", payload);
                    jso.put("type", _SessionDescription);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case IceCandidate:
                try {
                    payload.put("sdp", iceCandidate.sdp);
                    // E.g. a candidate for the first media line encodes as payload {sdp:
                    // "candidate:...", sdpMLineIndex: 0, sdpMid: "0"} under type IceCandidate.
                    payload.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                    payload.put("sdpMid", iceCandidate.sdpMid);
                    jso.put("payload", payload);
                    jso.put("type", _IceCandidate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return jso;
    }

    public Object decode(JSONObject jso) {
        try {
            // A missing type or payload key throws JSONException and yields null; an unrecognised
            // type falls through to the same null.
            switch (jso.getString("type")) {
                case _SessionDescription:
                    // The payload's type holds the canonical form, such as offer or answer,
                    // matching what encode wrote.
                    return new SessionDescription(SessionDescription.Type.fromCanonicalForm(jso.getJSONObject("payload").getString("type")), jso.getJSONObject("payload").getString("sdp"));
                case _IceCandidate:
                    return new IceCandidate(jso.getJSONObject("payload").getString("sdpMid"), jso.getJSONObject("payload").getInt("sdpMLineIndex"), jso.getJSONObject("payload").getString("sdp"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }


}
