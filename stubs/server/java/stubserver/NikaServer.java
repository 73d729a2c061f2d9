/*
 * Stand-in for the app's own server (stubs/server): a small working replacement, bound to 127.0.0.1 only, for
 * the web API under /WebMap (controller/rest_api/ApiManager and the Retrofit calls of
 * controller/rest_api_javarx/RxJavaAPIService) and for the phone tracker's endpoints
 * (controller/tracker/models/ServerManager). State is kept in memory, seeded from stubs/server/seed.json.
 * The app is pointed at it by the system property nika.server (for example http://127.0.0.1:8080).
 *
 * Run alone: java -cp <test classes>:<gson jar> stubserver.NikaServer [port, 0 = any free port] [seed file]
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NikaServer {
    static final String SESSION_COOKIE = "ASP.NET_SessionId";
    /** Form fields that some calls send unencoded as the last field: everything after "name=" is taken literally. */
    private static final String[] RAW_TAILS = {"zone", "schedule"};
    private static NikaServer shared;

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final WebApi web;
    private final TrackerApi tracker;
    /** Session id -> operator id (0 = not signed in). */
    private final Map<String, Integer> sessions = new HashMap<>();

    /** Answers with an HTTP status instead of a body. */
    static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    /** One request: path (lower case, below /WebMap for the web API), query and form fields merged. */
    static class Req {
        String method, path, host, body = "";
        final Map<String, String> p = new HashMap<>();
        Store.User user;
        String session;

        String get(String key) {
            return p.get(key);
        }

        int num(String key) {
            return Store.toInt(p.get(key), -1);
        }
    }

    private NikaServer(int port, String seedFile) throws IOException {
        store = new Store(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject());
        web = new WebApi(this);
        tracker = new TrackerApi(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nika-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with the seed from {@link #seedPath()}. */
    public static NikaServer start(int port) throws IOException {
        return start(port, seedPath());
    }

    public static NikaServer start(int port, String seedFile) throws IOException {
        return new NikaServer(port, seedFile);
    }

    /**
     * One server for the whole test run, started on a free port at first use; it also sets nika.server, so call
     * it before the app's ApiManager or ServerManager class is first loaded.
     */
    public static synchronized NikaServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("nika.server", shared.getUrl());
        }
        return shared;
    }

    /** The seed file: system property nika.server.seed, else stubs/server/seed.json in the working directory. */
    public static String seedPath() {
        return System.getProperty("nika.server.seed", "stubs/server/seed.json");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("nika.server.seed", args[1]);
        NikaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + server.getUrl());
    }

    /** Prints a line on the console (the server's log; stands for SMS and e-mail too). */
    static void log(String line) {
        System.out.println("[nika-server] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out = new byte[0];
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            parse(ex.getRequestURI().getRawQuery(), r.p);
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object answer;
            synchronized (store) {
                if (path.startsWith("/webmap/")) {
                    parse(r.body, r.p);
                    r.session = session(ex);
                    if (r.session == null) {
                        r.session = UUID.randomUUID().toString().replace("-", "");
                        sessions.put(r.session, 0);
                        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + r.session + "; path=/; HttpOnly");
                    }
                    r.user = store.users.get(sessions.get(r.session));
                    r.path = path.substring("/webmap".length());
                    answer = web.handle(r);
                } else {
                    r.path = path;
                    answer = tracker.handle(r);
                }
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "image/jpeg";
            } else {
                out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            code = s.code;
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            code = 400;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The known session named by the request's cookies, or null. */
    private String session(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers)
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1].trim())) return kv[1].trim();
            }
        return null;
    }

    void signIn(Req r, Store.User u) {
        sessions.put(r.session, u == null ? 0 : u.id);
        r.user = u;
    }

    /** Parses "a=1&b=2" leniently: undecodable values stay as sent, and raw tails (zone=, schedule=) are kept whole. */
    static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String raw : RAW_TAILS) {
            int i = s.startsWith(raw + "=") ? 0 : s.indexOf("&" + raw + "=");
            if (i < 0) continue;
            into.put(raw, s.substring(i + raw.length() + (i == 0 ? 1 : 2)));
            s = s.substring(0, i);
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- JSON helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : Store.GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(item instanceof JsonElement ? (JsonElement) item : Store.GSON.toJsonTree(item));
        return a;
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
