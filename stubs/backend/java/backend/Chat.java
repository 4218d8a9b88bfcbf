/*
 * Replacement of the app's backend for runs and tests on this machine: the socket.io side (chat and
 * push), on namespace /msg (the system config's MSG_TUBE). A client emits "authentication"
 * {user_id, user_token} and gets "authenticated" or "unauthorized". Requests on pmsg/v1/{list,
 * msglist, say, read, del, delall, silence, silence_status, unread_count} are answered on the same
 * event with the request's sid and ret_code (0 ok, 100007 not signed in (token invalid), 400 bad request). A message
 * said is pushed to the receiver's sockets as pmsg/v1/said; "msg_refresh" tells a user that there
 * is news, "push" {type: home_recording} and "recent_uploads" tell followers of a new recording.
 * Messages are kept in the store's "messages" table.
 */
package backend;

import static backend.Api.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoSocket;
import io.socket.parser.IOParser;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the chat side of the server over engine.io: attach wraps each engine.io connection in a
 * Conn, whose decoder hands socket.io packets to onPacket, and EVENT packets on /msg go on to
 * onEvent. An authentication event binds the Conn to a user in two maps, userOf (connection to
 * user) and online (user to that user's connections), which disconnected undoes on close or on a
 * DISCONNECT packet; request events sent before that get ret_code 100007. answer serves each
 * request from the store's messages table, where mine, conversation and unread rescan and re-sort
 * all of a user's messages not deleted by that user on every call. onEvent adds the request's sid
 * to the reply, sets ret_code to 0 when the reply has none, and emits it under the same event
 * name. The REST side calls refresh, uploaded, clubInvitation and clubNotice, which reach users
 * through toUser, and Conn.emit drops anything meant for a connection that has not joined /msg.
 */
final class Chat {
    static final String NAMESPACE = "/msg";

    private final Backend b;
    private final Store s;
    private final Map<String, Set<Conn>> online = new ConcurrentHashMap<>();
    private final Map<Conn, String> userOf = new ConcurrentHashMap<>();

    Chat(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    /**
     * The socket.io layer (protocol 4) over engine.io-server: packets are decoded and encoded with
     * the socket.io client's own parser (io.socket.parser.IOParser), so both ends speak one format.
     * Namespace "/" is connected at once; CONNECT to /msg is answered; EVENT packets on /msg are
     * dispatched by event name.
     */
    void attach(EngineIoServer server) {
        server.on("connection", args -> {
            EngineIoSocket conn = (EngineIoSocket) args[0];
            Conn socket = new Conn(conn);
            IOParser.Decoder decoder = new IOParser.Decoder();
            decoder.onDecoded(packet -> socket.onPacket(packet));
            conn.on("message", a -> {
                if (a[0] instanceof String) decoder.add((String) a[0]);
                else decoder.add((byte[]) a[0]);
            });
            conn.on("close", a -> disconnected(socket));
            socket.packet(new Packet<>(Parser.CONNECT), "/");
        });
    }

    /** One engine.io connection and the socket.io namespaces it joined. */
    final class Conn {
        final EngineIoSocket conn;
        final Set<String> namespaces = new CopyOnWriteArraySet<>();

        Conn(EngineIoSocket conn) {
            this.conn = conn;
        }

        void packet(Packet<Object> p, String nsp) {
            p.nsp = nsp;
            new IOParser.Encoder().encode(p, encoded -> {
                for (Object e : encoded) {
                    if (e instanceof String) conn.send(new io.socket.engineio.parser.Packet<>(io.socket.engineio.parser.Packet.MESSAGE, (String) e));
                    else conn.send(new io.socket.engineio.parser.Packet<>(io.socket.engineio.parser.Packet.MESSAGE, (byte[]) e));
                }
            });
        }

        void emit(String event, JSONObject data) {
            if (!namespaces.contains(NAMESPACE)) return;
            try {
                org.json.JSONArray a = new org.json.JSONArray();
                a.put(event);
                a.put(new org.json.JSONObject(data.toJSONString()));
                packet(new Packet<>(Parser.EVENT, a), NAMESPACE);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        void onPacket(Packet<?> p) {
            if (p.type == Parser.CONNECT) {
                if (NAMESPACE.equals(p.nsp)) {
                    namespaces.add(NAMESPACE);
                    packet(new Packet<>(Parser.CONNECT), NAMESPACE);
                } else if (!"/".equals(p.nsp)) {
                    packet(new Packet<>(Parser.ERROR, "Invalid namespace"), p.nsp);
                }
            } else if (p.type == Parser.DISCONNECT) {
                namespaces.remove(p.nsp);
                disconnected(this);
            } else if (p.type == Parser.EVENT && NAMESPACE.equals(p.nsp) && p.data instanceof org.json.JSONArray) {
                org.json.JSONArray a = (org.json.JSONArray) p.data;
                try {
                    String event = a.getString(0);
                    JSONObject req = a.length() > 1 && a.get(1) != null ? JSON.parseObject(a.get(1).toString()) : new JSONObject();
                    onEvent(this, event, req);
                } catch (org.json.JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void disconnected(Conn socket) {
        String uid = userOf.remove(socket);
        if (uid != null) online.getOrDefault(uid, new CopyOnWriteArraySet<>()).remove(socket);
    }

    private static final List<String> REQUESTS = List.of("list", "msglist", "say", "read", "del", "delall", "silence",
            "silence_status", "unread_count");

    private void onEvent(Conn socket, String event, JSONObject req) {
        if ("authentication".equals(event)) {
            authenticate(socket, req);
            return;
        }
        if (!event.startsWith("pmsg/v1/") || !REQUESTS.contains(event.substring(8))) {
            Backend.log("socket event ignored: " + event);
            return;
        }
        String request = event.substring(8);
        String uid = userOf.get(socket);
        JSONObject reply;
        try {
            reply = uid == null ? obj("ret_code", 100007, "ret_msg", "token invalid, please sign in") : answer(request, uid, req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = obj("ret_code", 400, "ret_msg", String.valueOf(e));
        }
        reply.put("sid", req.getString("sid"));
        if (!reply.containsKey("ret_code")) reply.put("ret_code", 0);
        Backend.log("socket " + event + " from " + uid + " -> " + reply.get("ret_code"));
        send(socket, event, reply);
        if ("read".equals(request)) refresh(uid); // counts changed: the user's app refreshes its badges
    }

    private static void send(Conn socket, String event, JSONObject data) {
        socket.emit(event, data);
    }

    private void toUser(String uid, String event, JSONObject data) {
        for (Conn socket : online.getOrDefault(uid, new CopyOnWriteArraySet<>())) send(socket, event, data);
    }

    private void authenticate(Conn socket, JSONObject req) {
        String uid = req.getString("user_id");
        JSONObject session = s.get("sessions", req.getString("user_token"));
        if (session == null || uid == null || !uid.equals(session.getString("user_id"))) {
            Backend.log("socket authentication refused for " + uid);
            send(socket, "unauthorized", obj("message", "invalid token"));
            return;
        }
        userOf.put(socket, uid);
        online.computeIfAbsent(uid, k -> new CopyOnWriteArraySet<>()).add(socket);
        Backend.log("socket authenticated user " + uid);
        send(socket, "authenticated", obj("user_id", uid));
        List<JSONObject> recent = new ArrayList<>();
        for (String f : s.rights("follows", uid)) {
            List<String> ids = new ArrayList<>();
            for (JSONObject v : b.api.videosOf(f, uid)) if (ids.size() < 3) ids.add(v.getString("recording_id"));
            if (!ids.isEmpty()) recent.add(obj("user_id", f, "recording_id", String.join(",", ids)));
        }
        if (!recent.isEmpty()) send(socket, "recent_uploads", obj("result", recent));
    }

    // ---------------------------------------------------------------- hooks for the REST side

    /** Tells the user's sockets that there is news (the app refreshes its unread counts). */
    void refresh(String uid) {
        if (uid != null) toUser(uid, "msg_refresh", obj("user_id", uid));
    }

    /** A new recording: its author's followers get "push" and "recent_uploads". */
    void uploaded(String author, String recordingId) {
        for (String f : s.lefts("follows", author)) {
            toUser(f, "push", obj("type", "home_recording", "recording_id", recordingId));
            toUser(f, "recent_uploads", obj("result", List.of(obj("user_id", author, "recording_id", recordingId))));
        }
    }

    /**
     * A club invitation arrives as a chat message of type 3 in the "club" group. A public club's carries a link
     * ("Go ahead" opens it); a private club's has none, so the card offers Accept and Decline.
     */
    void clubInvitation(String from, String to, JSONObject club, String invitationId) {
        JSONObject content = obj("type", 3, "text", club.getString("title"), "msg", obj("title", club.getString("title"),
                "content", club.getString("description"), "extra", obj("btn", "join", "club_id", club.getString("club_id"),
                        "link", club.getIntValue("type") == 1 ? "" : "moyin://club?club_id=" + club.getString("club_id"), "inv_id", invitationId), "action", obj("status", 0)));
        say(from, to, content, "club");
    }

    /** A club's notice (an application approved or rejected) is a chat message of type 4 in the "club" group: text and a button opening a link. */
    void clubNotice(String from, String to, String text, String btn, String link) {
        say(from, to, obj("type", 4, "text", text, "extra", List.of(obj("btn", btn, "link", link))), "club");
    }

    /** An invitation card's action.status as its invitation stands: 0 pending, 1 joined, -1 declined, -2 withdrawn (expired). */
    private JSONObject card(JSONObject content) {
        JSONObject msg = content.getJSONObject("msg");
        JSONObject inv = msg == null || msg.getJSONObject("extra") == null ? null : s.get("invitations", msg.getJSONObject("extra").getString("inv_id"));
        if (inv != null) msg.put("action", obj("status", List.of(-2, 0, 1, -1).get(inv.getIntValue("status"))));
        return content;
    }

    /** Users the given user has exchanged messages with, latest first. */
    List<String> contacts(String uid) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject m : Store.reversed(mine(uid))) out.add(other(m, uid));
        return new ArrayList<>(out);
    }

    // ---------------------------------------------------------------- requests

    private JSONObject answer(String event, String uid, JSONObject req) {
        switch (event) {
            case "say": {
                String to = req.getString("to");
                if (to == null || s.get("users", to) == null) return obj("ret_code", 404, "ret_msg", "no such user");
                JSONObject m = say(uid, to, req.getJSONObject("c"), "msg");
                return obj("createAt", m.getLongValue("ts"), "index", m.getString("index"));
            }
            case "list": {
                List<JSONObject> followee = new ArrayList<>(), official = new ArrayList<>(), stranger = new ArrayList<>(), club = new ArrayList<>();
                for (String other : contacts(uid)) {
                    List<JSONObject> conv = conversation(uid, other);
                    JSONObject last = conv.get(conv.size() - 1);
                    JSONObject u = s.get("users", other);
                    JSONObject room = obj("index", last.getString("index"), "silence", s.has("silence", uid, other) ? 1 : 0,
                            "unread", unread(uid, other), "ts", last.getLongValue("ts"), "content", last.getJSONObject("content"),
                            "user", obj("user_id", other, "nickname", u.getString("nick_name"), "avatar", u.getString("avatar")));
                    if (u.getBooleanValue("official")) official.add(room);
                    else if ("club".equals(last.getString("type"))) club.add(room);
                    else if (s.has("follows", uid, other)) followee.add(room);
                    else stranger.add(room);
                }
                int start = Math.max(0, req.getIntValue("start"));
                int count = req.getIntValue("count") <= 0 ? 20 : req.getIntValue("count");
                boolean onlyOfficial = "official".equals(req.getString("request_type"));
                return obj("result", obj("followee", onlyOfficial ? List.of() : slice(followee, start, count),
                        "official", slice(official, start, count), "stranger", onlyOfficial ? List.of() : slice(stranger, start, count),
                        "club", onlyOfficial ? List.of() : slice(club, start, count)));
            }
            case "msglist": {
                String other = req.getString("contact_user_id");
                List<JSONObject> conv = conversation(uid, other);
                int count = req.getIntValue("count") <= 0 ? 20 : req.getIntValue("count");
                long last = req.getString("last_index") == null ? Long.MAX_VALUE : Long.parseLong(req.getString("last_index"));
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject m : conv) if (Long.parseLong(m.getString("index")) < last) older.add(m);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject m : older.subList(Math.max(0, older.size() - count), older.size())) {
                    out.add(obj("ts", m.getLongValue("ts"), "content", card(m.getJSONObject("content")), "index", m.getString("index"),
                            "from", m.getString("from"), "sid", m.getString("index"), "status", m.getBooleanValue("read") ? 1 : 0));
                }
                JSONObject u = s.get("users", other);
                return obj("subject", u == null ? "" : u.getString("nick_name"), "result", Store.reversed(out));
            }
            case "read": {
                String other = req.getString("contact_user_id");
                long upTo = req.getString("index") == null ? Long.MAX_VALUE : Long.parseLong(req.getString("index"));
                for (JSONObject m : conversation(uid, other)) {
                    if (uid.equals(m.getString("to")) && Long.parseLong(m.getString("index")) <= upTo) m.put("read", true);
                }
                return obj();
            }
            case "del": {
                JSONObject m = s.get("messages", req.getString("index"));
                if (m == null || !(uid.equals(m.getString("from")) || uid.equals(m.getString("to")))) return obj("ret_code", 404, "ret_msg", "no such message");
                m.getJSONArray("deleted_by").add(uid);
                return obj();
            }
            case "delall": {
                int n = 0;
                for (JSONObject m : conversation(uid, req.getString("contact_user_id"))) {
                    m.getJSONArray("deleted_by").add(uid);
                    n++;
                }
                return obj("deleted", n);
            }
            case "silence": {
                String other = req.getString("silence_user_id");
                if (req.getIntValue("enabled") == 1) s.link("silence", uid, other);
                else s.unlink("silence", uid, other);
                s.value("silence_time:" + uid + ":" + other, String.valueOf(System.currentTimeMillis()));
                return obj();
            }
            case "silence_status": {
                String other = req.getString("silence_user_id");
                return obj("silence_status", obj("enabled", s.has("silence", uid, other) ? 1 : 0, "user_id", uid,
                        "silence_user_id", other, "lastModified", s.value("silence_time:" + uid + ":" + other)));
            }
            case "unread_count": {
                int threads = 0;
                for (String other : contacts(uid)) if (unread(uid, other) > 0) threads++;
                return obj("unread_threads", threads);
            }
            default:
                return obj("ret_code", 400, "ret_msg", "unknown request");
        }
    }

    private JSONObject say(String from, String to, JSONObject content, String type) {
        long ts = System.currentTimeMillis();
        JSONObject m = s.put("messages", obj("from", from, "to", to, "content", content == null ? obj() : content, "type", type,
                "ts", ts, "read", false, "deleted_by", new JSONArray()));
        JSONObject sender = s.get("users", from);
        toUser(to, "pmsg/v1/said", obj("type", type, "content", m.getJSONObject("content"), "index", m.getString("index"),
                "from", from, "from_avatar", sender.getString("avatar"), "from_nickname", sender.getString("nick_name"),
                "isFollowed", s.has("follows", to, from), "user_flag", 0, "unread", unread(to, from), "createAt", ts));
        refresh(to);
        return m;
    }

    private List<JSONObject> mine(String uid) {
        List<JSONObject> l = s.where("messages", m -> (uid.equals(m.getString("from")) || uid.equals(m.getString("to")))
                && !m.getJSONArray("deleted_by").contains(uid));
        l.sort(Comparator.comparingLong(m -> Long.parseLong(m.getString("index"))));
        return l;
    }

    private static String other(JSONObject m, String uid) {
        return uid.equals(m.getString("from")) ? m.getString("to") : m.getString("from");
    }

    private List<JSONObject> conversation(String uid, String other) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : mine(uid)) if (other != null && other.equals(other(m, uid))) out.add(m);
        return out;
    }

    private int unread(String uid, String other) {
        int n = 0;
        for (JSONObject m : conversation(uid, other)) if (uid.equals(m.getString("to")) && !m.getBooleanValue("read")) n++;
        return n;
    }

    private static <T> List<T> slice(List<T> l, int start, int count) {
        return new ArrayList<>(l.subList(Math.min(start, l.size()), Math.min(l.size(), start + count)));
    }
}
