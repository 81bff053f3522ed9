/*
 * Plays the Janus gateway: each websocket gets a Leg, create and attach hand out increasing ids,
 * and SIP requests in message bodies pair two registered Legs through peer links. Decline, hangup
 * and onClose break these links and send the other side a hangup event. Message handling and
 * onClose run under one lock, and send sleeps inside it, so replies leave one at a time.
 */
package eteam.stub;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

/**
 * Stands in for the company's Janus gateway (websocket API, janus.plugin.sip) on 127.0.0.1: sessions and handles,
 * register, call / incomingcall, proceeding / ringing, accept / accepted, decline, hangup with its SIP code, between
 * the users registered here. It never contacts the SIP addresses written in the register body.
 */
public final class JanusServer extends WebSocketServer {
    private final AtomicLong ids = new AtomicLong(4000);
    private final Map<WebSocket, Leg> legs = new ConcurrentHashMap<>();
    private final Map<String, Leg> users = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Object lock = new Object();
    /** Every message received, oldest first. */
    public final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());

    private static final class Leg {
        WebSocket ws;
        long session, handle;
        String username, user;
        Leg peer;
        boolean accepted;
    }

    private JanusServer() {
        super(new InetSocketAddress("127.0.0.1", 0), List.of(new Draft_6455(Collections.emptyList(),
                List.of(new Protocol("janus-protocol"), new Protocol("")))));
        setReuseAddr(true);
    }

    public static JanusServer launch() throws InterruptedException {
        JanusServer s = new JanusServer();
        s.start();
        s.started.await();
        return s;
    }

    public String url() { return "ws://127.0.0.1:" + getPort() + "/janus"; }

    /** The requests of one kind ("create", "trickle", or a SIP request such as "register", "decline"). */
    public List<Map<String, Object>> requests(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> m : received) {
                Object body = m.get("body");
                if (kind.equals(m.get("janus")) || body instanceof Map && kind.equals(((Map<?, ?>) body).get("request"))) out.add(m);
            }
        }
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket ws, ClientHandshake handshake) {
        Leg leg = new Leg();
        leg.ws = ws;
        legs.put(ws, leg);
    }

    @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        synchronized (lock) {
            Leg leg = legs.remove(ws);
            if (leg == null) return;
            if (leg.user != null) users.remove(leg.user, leg);
            if (leg.peer != null) end(leg.peer, leg.accepted ? 200 : 487, leg.accepted ? "BYE" : "Request Terminated");
        }
    }

    @Override public void onError(WebSocket ws, Exception e) { e.printStackTrace(); }

    @SuppressWarnings("unchecked")
    @Override public void onMessage(WebSocket ws, String text) {
        Map<String, Object> m = (Map<String, Object>) Json.parse(text);
        received.add(m);
        synchronized (lock) { message(legs.get(ws), m); }
    }

    @SuppressWarnings("unchecked")
    private void message(Leg leg, Map<String, Object> m) {
        Object t = m.get("transaction");
        String janus = String.valueOf(m.get("janus"));
        switch (janus) {
            case "create":
                leg.session = ids.incrementAndGet();
                send(leg, map("janus", "success", "transaction", t, "data", map("id", leg.session)));
                break;
            case "attach":
                leg.handle = ids.incrementAndGet();
                send(leg, map("janus", "success", "session_id", leg.session, "transaction", t, "data", map("id", leg.handle)));
                break;
            case "message":
                // Janus first answers a message request with an ack and sends the plugin's events
                // after it, but here only the events are sent.
                sip(leg, (Map<String, Object>) m.get("body"), (Map<String, Object>) m.get("jsep"));
                break;
            // Janus answers trickle with an ack, but here it gets no reply at all.
            case "trickle":
                break;
            // Keepalive, detach and destroy, which Janus accepts, land here and get error 453.
            default:
                send(leg, map("janus", "error", "transaction", t, "error", map("code", 453, "reason", "Unknown request '" + m.get("janus") + "'")));
        }
    }

    private void sip(Leg leg, Map<String, Object> body, Map<String, Object> jsep) {
        Leg peer = leg.peer;
        switch (String.valueOf(body.get("request"))) {
            case "register":
                leg.username = (String) body.get("username");
                leg.user = user(leg.username);
                users.put(leg.user, leg);
                event(leg, map("event", "registered", "username", leg.username, "register_sent", true), null);
                break;
            case "call":
                if (peer != null) { error(leg, "Wrong state (already in a call?)"); break; }
                Leg callee = users.get(user((String) body.get("uri")));
                event(leg, map("event", "calling"), null);
                if (callee == null) end(leg, 404, "Not Found");
                else if (callee.peer != null || callee == leg) end(leg, 486, "Busy Here");
                else {
                    leg.peer = callee;
                    callee.peer = leg;
                    leg.accepted = callee.accepted = false;
                    event(callee, map("event", "incomingcall", "username", leg.username, "displayname", leg.user), gateway(jsep));
                    event(leg, map("event", "proceeding", "code", 100), null);
                    event(leg, map("event", "ringing"), null);
                }
                break;
            case "accept":
                if (peer == null || leg.accepted) { error(leg, "Wrong state (no incoming call to accept?)"); break; }
                leg.accepted = peer.accepted = true;
                event(leg, map("event", "accepted", "username", peer.username), null);
                event(peer, map("event", "accepted", "username", leg.username), gateway(jsep));
                break;
            case "decline":
                if (peer == null) break;
                int code = body.get("code") instanceof Number ? ((Number) body.get("code")).intValue() : 486;
                unlink(leg);
                event(leg, map("event", "declining", "code", code), null);
                end(peer, code, code == 486 ? "Busy Here" : "Declined");
                break;
            case "hangup":
                if (peer == null) break;
                boolean talking = leg.accepted;
                unlink(leg);
                end(leg, 200, "Session Terminated");
                end(peer, talking ? 200 : 487, talking ? "BYE" : "Request Terminated");
                break;
            default:
        }
    }

    private static String user(String uri) {
        String u = uri == null ? "" : uri.replaceFirst("^sips?:", "");
        return u.contains("@") ? u.substring(0, u.indexOf('@')) : u;
    }

    /** The gateway's own ICE candidate goes into each description it passes on, as Janus does. */
    private Map<String, Object> gateway(Map<String, Object> jsep) {
        if (jsep == null) return null;
        return map("type", jsep.get("type"), "sdp", jsep.get("sdp") + "a=candidate:1 1 udp 2130706431 127.0.0.1 " + getPort() + " typ host\r\n");
    }

    private void unlink(Leg leg) {
        if (leg.peer != null) leg.peer.peer = null;
        leg.peer = null;
    }

    private void end(Leg leg, int code, String reason) {
        unlink(leg);
        event(leg, map("event", "hangup", "code", code, "reason", reason), null);
    }

    private void error(Leg leg, String reason) {
        send(leg, map("janus", "event", "session_id", leg.session, "sender", leg.handle,
                "plugindata", map("plugin", "janus.plugin.sip", "data", map("sip", "event", "error_code", 448, "error", reason))));
    }

    private void event(Leg leg, Map<String, Object> result, Map<String, Object> jsep) {
        send(leg, map("janus", "event", "session_id", leg.session, "sender", leg.handle,
                "plugindata", map("plugin", "janus.plugin.sip", "data", map("sip", "event", "result", result)), "jsep", jsep));
    }

    /** Each message leaves after a network-like 100 ms, so the app receives them one at a time. */
    private void send(Leg leg, Map<String, Object> m) {
        try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (leg.ws.isOpen()) leg.ws.send(Json.write(m));
    }
}
