// Stand-in for the app's shop server: a small working replacement on this machine's loopback.
// HTTP and routing here; the data and rules are in ShopState, the placeholder pictures in Png.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShopServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final PrintStream out;
    private final String root;
    private final ShopState state;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private ShopServer(int port, PrintStream out) throws IOException {
        this.out = out;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new ShopState(root, out);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ShopServer start(int port, PrintStream out) {
        try {
            return new ShopServer(port, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's Retrofit base URL. */
    public String baseUrl() {
        return root + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
        System.out.println("Shop server stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        // The app's configured base URL may hold "//api/", which java.net.URI would read as a host,
        // so the path is cut from the request target as sent; repeated slashes count as one.
        String target = ex.getRequestURI().toString();
        String path = target.replaceAll("\\?.*", "").replaceAll("/{2,}", "/");
        int status;
        try {
            if (path.matches("/images/[a-z0-9-]+\\.png")) {
                String name = path.substring(8, path.length() - 4);
                send(ex, 200, "image/png", pictures.computeIfAbsent(name, Png::placeholder));
                status = 200;
            } else if (path.startsWith("/api/")) {
                JsonObject answer;
                try {
                    answer = state.call(path.substring(5), request(ex));
                    status = 200;
                } catch (ShopState.Fail f) {
                    answer = ShopState.obj("response_message", f.getMessage(), "message", f.getMessage());
                    status = f.status;
                }
                send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                status = 404;
                send(ex, status, "application/json; charset=utf-8",
                        ShopState.obj("response_message", "Not found", "message", "Not found").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            status = 500;
            String m = "Server error: " + e;
            send(ex, status, "application/json; charset=utf-8",
                    ShopState.obj("response_message", m, "message", m).toString().getBytes(StandardCharsets.UTF_8));
        }
        out.println(ex.getRequestMethod() + " " + path + " " + status);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Query parameters, the body (JSON, or multipart text fields plus a count of the photos), the token. */
    private static ShopState.Req request(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String target = ex.getRequestURI().toString();
        String raw = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = new JsonObject();
        int photos = 0;
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            // ISO-8859-1 maps bytes to chars one to one, so the text fields can be turned back into UTF-8.
            String all = new String(bytes, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    if (name.equals("returnProductImage[]")) photos++;
                } else {
                    String value = part.substring(split + 4).replaceAll("\r\n$", "");
                    body.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (bytes.length > 0) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ShopState.Fail(400, "The request body is not JSON");
            }
            if (!parsed.isJsonObject()) throw new ShopState.Fail(400, "The request body must be a JSON object");
            body = parsed.getAsJsonObject();
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null) {
            token = token.trim();
            if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
            if (token.isEmpty()) token = null;
        }
        return new ShopState.Req(query, body, photos, token);
    }
}
