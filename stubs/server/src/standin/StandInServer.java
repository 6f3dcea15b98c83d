/*
 * Runs one HTTP and one HTTPS listener that share a daemon thread pool and both route to handle.
 * handle strips any port from the Host header, lowercases it, maps it to a backend letter, and
 * then dispatches by path: /index.php/ goes to apiCall on every host but 'A', /_standin/ goes to
 * the test hooks, and any other GET or HEAD goes to staticGet. apiCall resolves the path with
 * endpoint and decodes a form or multipart body into a Req for the current Api. It wraps the
 * result, or an ApiError's code and message, in a JSON envelope, but sends a byte-array result as
 * PNG. The volatile api field is replaced by the reset hook, and hook and staticGet lock on the
 * Api while they read its Store. An exception in handle is answered as a JSON envelope with code
 * 500 under HTTP 200, and the exchange is closed in a finally block.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import standin.Api.ApiError;
import standin.Api.Req;

/**
 * Stand-in for the app's four backends: portal.example (https), lab.example, safety.example and
 * mixing.example (http), and for the web pages the app opens (also on app.example). Not the real servers:
 * a small test double that computes every answer from an in-memory Store loaded from seed.json.
 *
 * <p>Requests are told apart by the Host header, so all names must resolve to this process (see the hosts
 * file beside seed.json). API calls answer HTTP 200 with {"code":..,"message":..,"data":..}; captcha answers
 * a PNG. Other GETs: /uploads/.. (uploaded files), /img/.. (drawn placeholder images), /apk/.. (the update
 * download), /_standin/.. (test hooks), and a plain HTML page for every web page.
 *
 * <p>Settings (system properties): standin.bind (127.0.0.1), standin.httpPort (80), standin.httpsPort (443),
 * standin.keystore (stubs/server/standin.p12), standin.password (changeit), standin.seed
 * (stubs/server/seed.json), standin.tlsProvider (auto: Conscrypt when on the class path, else the JDK's).
 */
public final class StandInServer implements AutoCloseable {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Character> HOSTS = new HashMap<>();

    static {
        HOSTS.put("portal.example", 'P');
        HOSTS.put("lab.example", 'L');
        HOSTS.put("safety.example", 'S');
        HOSTS.put("mixing.example", 'M');
        HOSTS.put("app.example", 'A');
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final Path seed;
    private volatile Api api;

    private StandInServer(Path seed, InetAddress bind, int httpPort, int httpsPort, Path keyStore, char[] password,
                          String tlsProvider) throws Exception {
        this.seed = seed;
        this.api = new Api(Store.load(seed));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = sslContext(tlsProvider);
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        http.start();
        https.start();
        System.out.println("standin TLS provider: " + ssl.getProvider().getName());
    }

    public static StandInServer startFromSystemProperties() throws Exception {
        return new StandInServer(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")),
            InetAddress.getByName(System.getProperty("standin.bind", "127.0.0.1")),
            Integer.getInteger("standin.httpPort", 80), Integer.getInteger("standin.httpsPort", 443),
            Paths.get(System.getProperty("standin.keystore", "stubs/server/standin.p12")),
            System.getProperty("standin.password", "changeit").toCharArray(),
            System.getProperty("standin.tlsProvider", "auto"));
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /**
     * Inside the Robolectric JVM Conscrypt is the first security provider and the JDK's own TLS fails, so
     * the server then uses a private Conscrypt provider; as a separate JVM it uses the JDK's TLS.
     */
    static SSLContext sslContext(String tlsProvider) throws Exception {
        if ("auto".equals(tlsProvider)) {
            try {
                Class.forName("org.conscrypt.Conscrypt");
                tlsProvider = "Conscrypt";
            } catch (ClassNotFoundException e) {
                tlsProvider = "SunJSSE";
            }
        }
        if ("Conscrypt".equals(tlsProvider)) {
            java.security.Provider conscrypt = (java.security.Provider)
                Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            return SSLContext.getInstance("TLS", conscrypt);
        }
        return "default".equals(tlsProvider) ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", tlsProvider);
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Separate-process use: build/standin.sh start. */
    public static void main(String[] args) throws Exception {
        StandInServer server = startFromSystemProperties();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("standin ready http=" + server.http.getAddress() + " https=" + server.https.getAddress());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            Character backend = HOSTS.get(host);
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (backend == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/index.php/") && backend != 'A') {
                apiCall(ex, backend, path, method, body);
            } else if (path.startsWith("/_standin/")) {
                hook(ex, path.substring(10), parseForm(rawQuery(ex)));
            } else if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain; charset=utf-8", "GET only".getBytes(StandardCharsets.UTF_8));
            } else {
                staticGet(ex, host, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, wrap(500, "internal error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private static String rawQuery(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? "" : q;
    }

    /** The endpoint path relative to the backend's base URL; mixing paths under user/jbz/ get "jbz/". */
    static String endpoint(char backend, String path) {
        String v1 = "/index.php/user/v1.0/";
        String jbz = "/index.php/user/jbz/";
        if (backend == 'M' && path.startsWith(jbz)) return "jbz/" + path.substring(jbz.length());
        if (!path.startsWith(v1)) return null;
        String rest = path.substring(v1.length());
        // setJPushId is declared as "user/v1.0/common/setJpushId" relative to a base that already ends in it.
        return rest.startsWith("user/v1.0/") ? rest.substring(10) : rest;
    }

    private void apiCall(HttpExchange ex, char backend, String path, String method, byte[] body) throws IOException {
        String endpoint = endpoint(backend, path);
        Req req = new Req();
        Object data;
        int code = 200;
        try {
            if (endpoint == null) throw new ApiError(404, "no such endpoint: " + path);
            if (method.equals("GET")) {
                if (!endpoint.equals("common/captcha")) throw new ApiError(400, "use POST");
                req.fields.putAll(parseForm(rawQuery(ex)));
                req.signed = false;
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                type = type == null ? "" : type;
                if (type.startsWith("multipart/form-data")) parseMultipart(type, body, req);
                else req.fields.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
            }
            data = api.call(backend, endpoint, req);
        } catch (ApiError e) {
            code = e.code;
            req.message = e.getMessage();
            data = null;
        }
        System.out.println("standin " + backend + " " + endpoint + " -> " + code
            + (code == 200 ? "" : " " + req.message));
        if (data instanceof byte[]) send(ex, 200, "image/png", (byte[]) data);
        else sendJson(ex, wrap(code, req.message, data));
    }

    static Map<String, Object> wrap(int code, String message, Object data) {
        return Api.obj("code", code, "message", message, "data", data);
    }

    /** Test hooks: GET /_standin/NAME?params. */
    private void hook(HttpExchange ex, String name, Map<String, String> q) throws Exception {
        Object data = null;
        int code = 200;
        String message = "ok";
        try {
            synchronized (api) {
                Store store = api.store;
                switch (name) {
                    case "captcha": data = codeText(store.captchas.get(q.get("phone"))); break;
                    case "sms": data = codeText(store.smsCodes.get(q.get("phone") + "|" + q.get("type"))); break;
                    case "delay": data = api.decideDelay(q.get("id"), !"0".equals(q.get("approve"))); break;
                    case "devicecheck": data = api.deviceCheck(q.get("car_number")); break;
                    case "pourbind": data = api.bindPourTask(q.get("id")); break;
                    case "feedback": data = store.feedback; break;
                    case "reset": api = new Api(Store.load(seed)); break;
                    default: throw new ApiError(404, "no such hook: " + name);
                }
            }
            if (data == null && !name.equals("reset")) throw new ApiError(404, "nothing found");
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
            data = null;
        }
        sendJson(ex, wrap(code, message, data));
    }

    private static String codeText(Store.Code c) {
        return c == null ? null : c.text;
    }

    private void staticGet(HttpExchange ex, String host, String path) throws IOException {
        if (path.startsWith("/uploads/")) {
            Store.Upload u;
            synchronized (api) {
                u = api.store.uploads.get(path.substring(1));
            }
            if (u == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, u.contentType == null ? "application/octet-stream" : u.contentType, u.bytes);
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", namePng(path.substring(5)));
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            byte[] apk = ("stand-in download " + path.substring(5)).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.equals("/") || path.startsWith("/web/") || path.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", page(host, path, parseForm(rawQuery(ex))));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The plainest page: its host and path, the query parameters, and (by script) the hash route. */
    static byte[] page(String host, String path, Map<String, String> query) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
            .append(html(path)).append("</title></head>\n<body><h1>").append(html(host + path)).append("</h1>\n")
            .append("<p>Stand-in page, not the real site.</p>\n<p id=\"route\"></p>\n<ul>\n");
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append("<li>").append(html(e.getKey())).append(" = ").append(html(e.getValue())).append("</li>\n");
        }
        sb.append("</ul>\n<script>document.getElementById('route').textContent = location.hash;</script>\n")
            .append("</body></html>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64x64 placeholder image named by the request (avatars, icons, news pictures). */
    static byte[] namePng(String name) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        int h = name.hashCode();
        g.setColor(new java.awt.Color(120 + (h & 0x7f), 120 + ((h >> 8) & 0x7f), 120 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 64, 64);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
        g.drawString(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(), 22, 42);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- decoding

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** a=1&b=2 with percent-decoding only: a '+' stays a '+' (the client sends %20 for a space). */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        if (text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(percentDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                out.write(c & 0xff);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    static void parseMultipart(String contentType, byte[] body, Req req) throws ApiError {
        int at = contentType.indexOf("boundary=");
        if (at < 0) throw new ApiError(400, "multipart without boundary");
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) throw new ApiError(400, "malformed multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null && filename == null) {
                req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                Store.Upload u = new Store.Upload();
                u.name = filename;
                u.bytes = content;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) u.contentType = line.substring(13).trim();
                }
                req.files.put(name, u);
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- answers

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
