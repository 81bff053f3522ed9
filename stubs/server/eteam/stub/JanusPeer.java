/*
 * Connects as one user, and the constructor then runs create, attach and register as a chain:
 * onMessage takes each success whose transaction matches the last request sent, stores the id it
 * returns and sends the next step. Meanwhile the constructor polls events for up to 5 s until
 * registered arrives.
 */
package eteam.stub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Stands in for the other SIP party of a call: another user's websocket to the JanusServer that creates a session,
 * attaches janus.plugin.sip, registers, then calls, accepts, declines or hangs up; it keeps the SIP events it gets.
 */
public final class JanusPeer extends WebSocketClient {
    private final String user;
    private long session, handle;
    private String pending;
    /** The SIP events received (plugindata.data.result of each event message), oldest first. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public JanusPeer(JanusServer server, String user) throws Exception {
        super(URI.create(server.url()));
        this.user = user;
        connectBlocking();
        send("create", null, null);
        for (long end = System.currentTimeMillis() + 5000; event("registered") == null; Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new IllegalStateException("not registered: " + user);
    }

    public void call(String callee, String sdp) { send("message", JanusServer.map("request", "call", "uri", "sip:" + callee + "@sip.invalid"), sdp(sdp, "offer")); }

    public void accept(String sdp) { send("message", JanusServer.map("request", "accept"), sdp(sdp, "answer")); }

    public void decline() { send("message", JanusServer.map("request", "decline"), null); }

    public void hangup() { send("message", JanusServer.map("request", "hangup"), null); }

    /** The first SIP event received with that name, or null. */
    public Map<String, Object> event(String name) {
        synchronized (events) {
            for (Map<String, Object> r : events) if (name.equals(r.get("event"))) return r;
        }
        return null;
    }

    private static Map<String, Object> sdp(String sdp, String type) { return sdp == null ? null : JanusServer.map("type", type, "sdp", sdp); }

    private void send(String janus, Map<String, Object> body, Map<String, Object> jsep) {
        pending = UUID.randomUUID().toString();
        send(Json.write(JanusServer.map("janus", janus, "transaction", pending, "session_id", session == 0 ? null : session,
                "handle_id", handle == 0 ? null : handle, "plugin", janus.equals("attach") ? "janus.plugin.sip" : null, "body", body, "jsep", jsep)));
    }

    @SuppressWarnings("unchecked")
    @Override public void onMessage(String text) {
        Map<String, Object> m = (Map<String, Object>) Json.parse(text);
        if ("event".equals(m.get("janus"))) {
            Object result = ((Map<String, Object>) ((Map<String, Object>) m.get("plugindata")).get("data")).get("result");
            if (result != null) events.add((Map<String, Object>) result);
        }
        if (!"success".equals(m.get("janus")) || !m.get("transaction").equals(pending)) return;
        long id = (Long) ((Map<String, Object>) m.get("data")).get("id");
        if (session == 0) {
            session = id;
            send("attach", null, null);
        } else {
            handle = id;
            send("message", JanusServer.map("request", "register", "username", "sip:" + user + "@sip.invalid"), null);
        }
    }

    @Override public void onOpen(ServerHandshake handshake) { }

    @Override public void onClose(int code, String reason, boolean remote) { }

    @Override public void onError(Exception e) { e.printStackTrace(); }
}
