// Stand-in for the app's backend server (REST, in memory): HTTP plumbing on the JDK's HttpServer.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's REST server, in memory, on 127.0.0.1. Every request path "/lumen/public/&lt;route&gt;"
 * (whatever host the app named) is answered by {@link Api}; GET "/uploads/..." serves stored files.
 * GET parameters come in the query, POST as a form or (fileupload) as multipart/form-data.
 */
public final class BackendServer {

    /** One part of a multipart body. */
    public static final class Part {
        public String name, fileName, contentType;
        public byte[] data;
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Api api;

    private BackendServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        this.api = new Api(store, this::baseUrl);
    }

    /** Starts a server on 127.0.0.1 and the port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Starts a server on a loopback address and the port (0 = any free port). */
    public static BackendServer start(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        BackendServer backend = new BackendServer(http, pool);
        http.createContext("/", backend::handle);
        http.setExecutor(pool);
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the stored files are served under, e.g. http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.port());
    }

    // ---- state for tests ----

    /** The user's id, or null when no user has that username (or e-mail). */
    public String userIdByUsername(String username) {
        synchronized (store) {
            Store.User u = store.byLogin(username);
            return u == null ? null : u.id;
        }
    }

    /** Creates an account as register would and returns its id. */
    public String createUser(String username, String email, String password) {
        synchronized (store) {
            return store.addUser(username, email, password).id;
        }
    }

    /** The user's access token, or null. */
    public String accessToken(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? null : u.token;
        }
    }

    /** Purchased (spendable) coins of the user. */
    public int coins(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? 0 : u.coins;
        }
    }

    /** Coins the user received through gifts (exchangeable). */
    public int receivedCoins(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? 0 : u.receivedCoins;
        }
    }

    /** Adds purchased coins to the user, as a completed purchase would. */
    public void addCoins(String userId, int coins) {
        synchronized (store) {
            Store.User u = store.user(userId);
            if (u != null) u.coins += coins;
        }
    }

    /** The whole state, for inspection; synchronize on it while reading. */
    public Store store() {
        return store;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Store.Upload file;
                synchronized (store) {
                    file = api.file(path.substring("/uploads/".length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (file.contentType.startsWith("redirect:")) {
                    ex.getResponseHeaders().add("Location", file.contentType.substring("redirect:".length()));
                    send(ex, 302, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, file.contentType, "HEAD".equals(ex.getRequestMethod()) ? null : file.data);
                }
                return;
            }
            // Every account gets the same fixed 64x64 single-colour PNG here, whatever id the path
            // names, unlike Facebook's Graph API, which returns that account's own profile
            // picture.
            if (path.matches("/[^/]+/picture")) {
                // Facebook's Graph picture of a signed-in account (App sends graph.facebook.com here)
                send(ex, 200, "image/png", Api.png(64, 64, 0x3B5998));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Part> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            int i = path.indexOf("/lumen/public/");
            String route = i >= 0 ? path.substring(i + "/lumen/public/".length()) : path.replaceFirst("^/+", "");
            route = route.replaceAll("/+$", "");
            Json.Obj answer;
            synchronized (store) {
                answer = api.handle(route, params, files);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", Json.obj().put("status", "false")
                        .put("status_message", "Unknown endpoint " + route).put("message", "Unknown endpoint " + route)
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "Server error: " + e;
            send(ex, 500, "application/json; charset=utf-8", Json.obj().put("status", "false")
                    .put("status_message", msg).put("message", msg).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data == null || data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith("boundary=")) {
                String b = t.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = delimiter(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = delimiter(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end--;
            int h = indexOf(body, headEnd, start);
            if (h >= 0 && h <= end) {
                Part part = new Part();
                for (String line : new String(body, start, h - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.fileName = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                part.data = java.util.Arrays.copyOfRange(body, h + headEnd.length, end);
                if (part.name != null) {
                    if (part.fileName != null) files.put(part.name, part);
                    else params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** The next boundary line: at the start or after CRLF, followed by CRLF or "--". */
    private static int delimiter(byte[] body, byte[] delim, int from) {
        for (int i = indexOf(body, delim, from); i >= 0; i = indexOf(body, delim, i + 1)) {
            boolean lineStart = i == 0 || (i >= 2 && body[i - 2] == '\r' && body[i - 1] == '\n');
            int e = i + delim.length;
            boolean lineEnd = e >= body.length || (e + 1 < body.length
                    && ((body[e] == '\r' && body[e + 1] == '\n') || (body[e] == '-' && body[e + 1] == '-')));
            if (lineStart && lineEnd) return i;
        }
        return -1;
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
