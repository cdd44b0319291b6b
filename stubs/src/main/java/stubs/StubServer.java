/*
 * A stand-in for the app's backend (HTTP API + WebSocket notifications), for running and testing
 * the app on this machine: POST /api/app/<endpoint> answering {msg, r, code, data}, and the
 * notification socket /notif?token=... . State: Backend, from stub-data.json, in memory only.
 * Run: mvn -q -f stubs/pom.xml compile exec:java [-Dstub.port=8080]; in tests: start(0), baseUrl(),
 * lastCode(mobile) (sign-in codes are also printed on the console), stop().
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static stubs.Backend.M;
import static stubs.Backend.obj;

public final class StubServer {
    private static final Set<String> OPEN = Set.of("account/login", "account/confirm", "android/check-version");
    private static final byte[] PNG = Base64.getDecoder().decode(   // 1x1 image for /static/*.png (profile, office, banners)
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final String CHANNEL = "driver-mission";

    private final MockWebServer server = new MockWebServer();
    private final Backend backend;
    private final List<Sock> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean log;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("stub-data.json is not on the class path");
            backend = new Backend((ObjectNode) M.readTree(in), this::baseUrl, this::push);
        }
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) { return handle(r); }
        });
    }

    /** Starts a fresh stand-in (start data, no sessions) on 127.0.0.1:port; port 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. "http://127.0.0.1:8080"; the WebSocket is the same with ws:// and "/notif". */
    public String baseUrl() { return "http://127.0.0.1:" + server.getPort(); }

    /** The last sign-in code made for that mobile (also printed on the console), or null. */
    public String lastCode(String mobile) { synchronized (backend) { return backend.lastCode(mobile); } }

    public void stop() {
        for (Sock s : sockets) s.ws.close(1001, "stand-in stopping");
        try { server.shutdown(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        s.log = true;
        System.out.println("Stand-in backend listening on " + s.baseUrl() + "  (WebSocket " + s.baseUrl().replace("http:", "ws:") + "/notif)");
        new CountDownLatch(1).await();
    }

    private MockResponse handle(RecordedRequest r) {
        MockResponse res;
        synchronized (backend) { res = route(r); }
        if (log) System.out.println("[stub] " + r.getMethod() + " " + r.getPath() + " -> " + res.getStatus());
        return res;
    }

    private MockResponse route(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url == null ? "" : url.encodedPath(), token = r.getHeader("token");
        if (path.equals("/notif")) {
            String wsToken = url.queryParameter("token");
            if (!backend.known(wsToken)) return json(401, unauthorized());
            return new MockResponse().withWebSocketUpgrade(new Sock(wsToken));
        }
        if (path.startsWith("/api/app/")) {
            String endpoint = path.substring("/api/app/".length());
            if (!"POST".equals(r.getMethod())) return json(405, envelope(0, "POST only", null));
            if (!OPEN.contains(endpoint) && !backend.known(token)) return json(401, unauthorized());
            JsonNode q;
            try {
                String body = r.getBody().readUtf8();
                q = body.isBlank() ? M.createObjectNode() : M.readTree(body);
            } catch (IOException e) {
                return json(400, envelope(0, "bad JSON: " + e.getMessage(), null));
            }
            if (!q.isObject()) return json(400, envelope(0, "a JSON object is expected", null));
            try {
                Backend.Res res = backend.call(endpoint, token, q);
                if (res == null) return json(404, envelope(0, "not served by the stand-in: " + endpoint, null));
                return json(200, envelope(1, res.msg(), res.data()));
            } catch (Backend.Fail f) {
                return json(200, envelope(0, f.getMessage(), null));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return json(500, envelope(0, "stand-in error: " + e, null));
            }
        }
        byte[] file = path.startsWith("/files/") ? backend.files.get(path.substring(7)) : path.startsWith("/static/") ? PNG : null;
        if (file != null) return new MockResponse().setHeader("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg").setBody(new Buffer().write(file));
        if (path.startsWith("/pay/") || path.startsWith("/download/"))   // the links that check-version and wallet/charge hand out
            return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(path.startsWith("/pay/")
                    ? "Billing stand-in: this payment is not processed; it stays unpaid and the credit does not change."
                    : "The stand-in holds no APK.");
        return json(404, envelope(0, "not found", null));
    }

    private static ObjectNode envelope(int r, String msg, Object data) {
        ObjectNode o = obj("msg", msg, "r", r);
        if (data != null) o.set("data", M.valueToTree(data));
        return o;
    }

    private static ObjectNode unauthorized() { return obj("r", 0, "code", 401, "msg", "نشست شما معتبر نیست، دوباره وارد شوید"); }

    private static MockResponse json(int status, ObjectNode body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** Called by Backend (under its lock): sends to the driver's sockets subscribed to driver-mission whose token is valid. */
    private void push(String type, Map<String, String> payload) {
        String msg = obj("channel", CHANNEL, "type", type, "payload", payload).toString();
        if (log) System.out.println("[stub] push " + msg);
        for (Sock s : sockets) if (s.channels.contains(CHANNEL) && backend.known(s.token)) s.ws.send(msg);
    }

    /** One notification socket: frames {action: subscribe|unsubscribe, channel} and {action: ping}. */
    private final class Sock extends WebSocketListener {
        final String token;
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        volatile WebSocket ws;

        Sock(String token) { this.token = token; }

        @Override public void onOpen(WebSocket ws, Response response) { this.ws = ws; sockets.add(this); }

        @Override public void onMessage(WebSocket ws, String text) {
            JsonNode m;
            try { m = M.readTree(text); } catch (IOException e) { ws.send(obj("action", "error", "msg", "bad JSON").toString()); return; }
            String action = m.path("action").asText(), channel = m.path("channel").asText();
            switch (action) {
                case "subscribe" -> { channels.add(channel); ws.send(obj("action", "subscribed", "target", channel).toString()); }
                case "unsubscribe" -> { channels.remove(channel); ws.send(obj("action", "unsubscribed", "target", channel).toString()); }
                case "ping" -> ws.send(obj("action", "pong").toString());
                default -> ws.send(obj("action", "error", "msg", "unknown action: " + action).toString());
            }
        }

        @Override public void onClosing(WebSocket ws, int code, String reason) { sockets.remove(this); ws.close(1000, null); }
        @Override public void onClosed(WebSocket ws, int code, String reason) { sockets.remove(this); }
        @Override public void onFailure(WebSocket ws, Throwable t, Response response) { sockets.remove(this); }
    }
}
