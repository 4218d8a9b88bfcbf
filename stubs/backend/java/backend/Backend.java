/*
 * Replacement of the app's backend for runs and tests on this machine: the server. One Jetty 9.4
 * server on 127.0.0.1 serves the REST paths of the app's Retrofit interfaces (route table in Api,
 * answers wrapped as GeneralResponse {code, message, data}), the media it hands out (covers,
 * avatars and video streams under /media/, uploads by PUT under /upload/), and socket.io (engine.io
 * protocol 3 from io.socket:engine.io-server, socket.io protocol 4 in Chat, for the app's
 * io.socket:socket.io-client 1.0.2) under /socket.io/ for the chat and push events. State lives in memory (Store), seeded from
 * stubs/backend/seed.json.
 *
 * Alone: java -cp <test class path> backend.Backend [port]   (README: mvn exec line there).
 * Tests: Backend.start(0) gives a free port; Backend.stop() ends it. The app is pointed at it with
 * ServerUrls.setApiUrl(Backend.get().baseUrl()); the socket.io host comes from the system config
 * that the backend serves (MSG_TUBE), so no address in the app changes.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;

import org.eclipse.jetty.http.pathmap.ServletPathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class Backend {
    private static Backend running;

    public final Store store = new Store();
    /** The REST requests answered, in order, as "METHOD /path?query": what the app asked, for tests. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Api api;
    final Chat chat;
    private Server server;
    private int port;

    private Backend() {
        api = new Api(this);
        chat = new Chat(this);
    }

    /** Starts the backend on 127.0.0.1 (port 0: a free port); one runs at a time. */
    public static synchronized Backend start(int port) throws Exception {
        if (running != null) return running;
        Backend b = new Backend();
        b.serve(port);
        running = b;
        return b;
    }

    public static synchronized void stop() throws Exception {
        if (running != null) {
            running.server.stop();
            running = null;
        }
    }

    public static synchronized Backend get() {
        return running;
    }

    public int port() {
        return port;
    }

    /** What the app's ServerUrls.setApiUrl takes: http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The last SMS code made for a mobile (also printed in the log), for tests. */
    public String smsCode(String mobile) {
        JSONObject c = store.get("codes", mobile);
        return c == null ? null : c.getString("code");
    }

    public static void log(String s) {
        System.out.println("[backend] " + s);
    }

    /** java backend.Backend [port] serves; java backend.Backend --routes lists the REST routes. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--routes")) {
            for (String r : new Backend().api.routes()) System.out.println(r);
            return;
        }
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("serving on " + b.baseUrl() + " (REST, /media/, socket.io at /socket.io/, namespace /msg)");
        b.server.join();
    }

    private void serve(int wanted) throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(wanted);
        server.addConnector(connector);

        EngineIoServer engineIo = new EngineIoServer();
        chat.attach(engineIo);

        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                engineIo.handleRequest(req, resp);
            }
        }), "/socket.io/*");
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                handle(req, resp);
            }
        }), "/*");
        try {
            WebSocketUpgradeFilter ws = WebSocketUpgradeFilter.configureContext(ctx);
            ws.addMapping(new ServletPathSpec("/socket.io/*"), (rq, rs) -> new JettyWebSocketHandler(engineIo));
        } catch (javax.servlet.ServletException e) {
            throw new IllegalStateException(e);
        }
        server.setHandler(ctx);
        server.start();
        port = connector.getLocalPort();
        store.load(readSeed().replace("{base}", baseUrl()));
    }

    /** The seed: -Dbackend.seed=FILE, else stubs/backend/seed.json from the working directory, else the class path. */
    private static String readSeed() throws IOException {
        String p = System.getProperty("backend.seed");
        Path path = p != null ? Paths.get(p) : Paths.get("stubs/backend/seed.json");
        if (Files.exists(path)) return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("seed not found: " + path.toAbsolutePath());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // HTTP

    private void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getRequestURI();
        byte[] body = req.getInputStream().readAllBytes();
        if (path.startsWith("/media/")) {
            media(path.substring("/media/".length()), resp);
            return;
        }
        if (path.startsWith("/upload/") && "PUT".equals(req.getMethod())) {
            JSONObject f = new JSONObject();
            f.put("id", path.substring("/upload/".length()));
            f.put("bytes", body);
            f.put("type", req.getContentType());
            store.put("uploads", f);
            api.uploaded(f.getString("id"));
            log("PUT " + path + " (" + body.length + " bytes)");
            resp.setStatus(200);
            return;
        }
        Req r = new Req(this, req.getMethod(), path);
        for (Enumeration<String> e = req.getHeaderNames(); e.hasMoreElements(); ) {
            String h = e.nextElement();
            r.headers.put(h.toLowerCase(), req.getHeader(h));
        }
        parseForm(req.getQueryString(), r.params);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                r.params.putAll(JSON.parseObject(text));
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (!text.isEmpty()) {
            parseForm(text, r.params);
        }
        JSONObject out = new JSONObject(true);
        try {
            Object data = api.dispatch(r);
            out.put("code", 0);
            out.put("message", "ok");
            out.put("data", data);
        } catch (Api.NotFound e) {
            log(r.method + " " + path + " -> no such route");
            resp.setStatus(404);
            out.put("code", 404);
            out.put("message", "no such path: " + r.method + " " + path);
        } catch (ApiError e) {
            out.put("code", e.code);
            out.put("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.put("code", 500);
            out.put("message", String.valueOf(e));
        }
        String asked = r.method + " " + path + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        requests.add(asked);
        log(asked + " -> " + out.get("code"));
        byte[] bytes = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        resp.setContentType("application/json; charset=utf-8");
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    static void parseForm(String s, JSONObject into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /**
     * /media/upload/ID: bytes put to /upload/ID. /media/video/NAME.mp4: an upload for NAME when
     * there is one, else a small MP4 box skeleton as long as the video's seed duration (15 s if none).
     * /media/(cover|avatar|...)/NAME.png: a solid picture whose colour comes from NAME.
     */
    private void media(String name, HttpServletResponse resp) throws IOException {
        byte[] bytes;
        String type;
        JSONObject up = store.get("uploads", name.startsWith("upload/") ? name.substring(7) : "recording/" + stem(name));
        if (up != null) {
            bytes = up.getBytes("bytes");
            type = up.getString("type") == null ? "application/octet-stream" : up.getString("type");
        } else if (name.endsWith(".mp4")) {
            JSONObject video = store.get("videos", stem(name));
            bytes = mp4(video == null || video.getIntValue("duration") <= 0 ? 15 : video.getIntValue("duration"));
            type = "video/mp4";
        } else if (name.startsWith("label/") && name.endsWith(".png")) {
            // a label the app lays beside a name or on a video (tags, user labels): a wide solid picture, 3:1
            bytes = png(name, 60, 20);
            type = "image/png";
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            bytes = png(stem(name));
            type = "image/png";
        } else if (name.startsWith("song/") && name.endsWith(".mp3")) {
            // a song's audio (music part): silence as long as the song the seed names
            JSONObject song = store.get("songs", stem(name));
            bytes = mp3(song == null || song.getIntValue("duration") <= 0 ? 15 : song.getIntValue("duration"));
            type = "audio/mpeg";
        } else if (name.endsWith(".zip")) {
            // a face prop's package (media part): one entry naming the prop
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
                zip.putNextEntry(new java.util.zip.ZipEntry(stem(name) + "/config.json"));
                zip.write(("{\"id\":\"" + stem(name) + "\"}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            bytes = zipped.toByteArray();
            type = "application/zip";
        } else if (name.startsWith("page/") && name.endsWith(".html")) {
            // an H5 page the app links to (the rocket rules' "Details", the terms): a page naming it
            bytes = ("<html><body><h1>" + stem(name) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else {
            resp.setStatus(404);
            return;
        }
        resp.setContentType(type);
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    private static String stem(String name) {
        String s = name.substring(name.lastIndexOf('/') + 1);
        int dot = s.lastIndexOf('.');
        return dot < 0 ? s : s.substring(0, dot);
    }

    private final Map<String, byte[]> pictures = new HashMap<>();

    private byte[] png(String seed) throws IOException {
        return png(seed, 90, 160);
    }

    private synchronized byte[] png(String seed, int width, int height) throws IOException {
        byte[] cached = pictures.get(seed);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // a label is dark (white text on it, as a video's rank, reads at 4.9:1 or more whatever its hue)
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.45f, seed.startsWith("label/") ? 0.45f : 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pictures.put(seed, out.toByteArray());
        return out.toByteArray();
    }

    /**
     * An ISO base media file with an ftyp box, a moov header (mvhd: seconds long; one 720x1280 track) and an
     * empty mdat: a stream the stand-in player can fetch and read its duration and picture size from.
     */
    private static byte[] mp4(int seconds) {
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000);
        java.nio.ByteBuffer tkhd = java.nio.ByteBuffer.allocate(92);
        tkhd.putInt(92).put("tkhd".getBytes(StandardCharsets.ISO_8859_1)).position(84);
        tkhd.putInt(720 << 16).putInt(1280 << 16);
        java.nio.ByteBuffer moov = java.nio.ByteBuffer.allocate(8 + 108 + 8 + 92);
        moov.putInt(moov.capacity()).put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array())
                .putInt(100).put("trak".getBytes(StandardCharsets.ISO_8859_1)).put(tkhd.array());
        byte[] mdat = {0, 0, 0, 8, 'm', 'd', 'a', 't'};
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(ftyp.length + moov.capacity() + mdat.length);
        return out.put(ftyp).put(moov.array()).put(mdat).array();
    }

    /**
     * An MPEG-1 Layer III stream of silence, seconds long: mono 48 kHz frames at 32 kbit/s (96 bytes, 1152
     * samples, 24 ms each), each a frame header followed by zeroed side information and main data.
     */
    static byte[] mp3(int seconds) {
        int frames = seconds * 1000 / 24;
        byte[] out = new byte[frames * 96];
        for (int i = 0; i < frames; i++) {
            out[i * 96] = (byte) 0xFF;
            out[i * 96 + 1] = (byte) 0xFB;
            out[i * 96 + 2] = (byte) 0x14;
            out[i * 96 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** An answer with a non-zero code: the app's observers turn it into their exceptions. */
    public static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path, path variables, query/form/JSON fields merged, headers. */
    public static final class Req {
        final Backend b;
        final String method;
        final String path;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final JSONObject params = new JSONObject();

        Req(Backend b, String method, String path) {
            this.b = b;
            this.method = method;
            this.path = path;
        }

        String v(String name) {
            return vars.get(name);
        }

        String s(String name) {
            return params.getString(name);
        }

        int i(String name, int def) {
            try {
                String s = params.getString(name);
                return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user whose User-ID and User-Token headers match a session, or null. */
        JSONObject meOrNull() {
            String token = headers.get("user-token");
            JSONObject session = token == null || token.isEmpty() ? null : b.store.get("sessions", token);
            if (session == null || !session.getString("user_id").equals(headers.get("user-id"))) return null;
            return b.store.get("users", session.getString("user_id"));
        }

        String meId() {
            JSONObject me = meOrNull();
            return me == null ? "" : me.getString("user_id");
        }

        /** The signed-in user; without a valid token: code 100007 (token invalid). */
        JSONObject me() {
            JSONObject me = meOrNull();
            if (me == null) throw new ApiError(100007, "token invalid, please sign in");
            return me;
        }
    }
}
