package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's PHP backend: one JDK HTTP server on 127.0.0.1 that answers every path
 * the app calls, whatever host the URL names. The JVM proxy properties send the app's plain-http
 * requests here, so they arrive in absolute form and are routed by path. Seed data: seed.json
 * beside it; users, codes, favourites, praises, records and orders live in {@link State}.
 *
 * Run alone: mvn -B -q -o test-compile && mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt
 * && java -cp target/test-classes:$(cat cp.txt) backend.Backend   (prints the port; then use it
 * as an HTTP proxy, e.g. curl -x 127.0.0.1:PORT http://api.example/index.php/Api2/Index/GetModule)
 */
public final class Backend {

    /** Prefix of every image and video address the server hands out. */
    static final String MEDIA = "http://media.example/Public/Uploads/";
    private static final String UPLOADS = "/Public/Uploads/";

    static JsonObject seed;
    static State state;

    private static final Map<String, Function<Map<String, String>, JsonObject>> ROUTES = new HashMap<>();
    private static HttpServer server;
    /** Paths whose requests wait here until released, then get no reply (see hold). */
    private static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<>();
    /** Holds that answer lets through, answered as usual. */
    private static final Set<CountDownLatch> ANSWERED = ConcurrentHashMap.newKeySet();

    private Backend() {
    }

    /** Starts the server once per JVM and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            reset();
            HomeApi.register();
            UserApi.register();
            CatalogueApi.register();
            CourseApi.register();
            VipApi.register();
            SearchApi.register();
            OldPlayerApi.register();
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", Backend::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            ROUTES.clear();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Back to the seed state: users, codes, favourites, praises, records and orders cleared. */
    public static synchronized void reset() {
        seed = new JsonParser().parse(new InputStreamReader(
                Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        state = new State();
        HELD.keySet().forEach(Backend::release);
    }

    /** Test-only: requests to this path wait until release, which closes them unanswered. */
    public static void hold(String path) {
        HELD.put(path.toLowerCase(), new CountDownLatch(1));
    }

    public static void release(String path) {
        end(path, false);
    }

    /** Test-only: lets the requests held on this path through, answered as usual. */
    public static void answer(String path) {
        end(path, true);
    }

    private static void end(String path, boolean answered) {
        CountDownLatch held = HELD.remove(path.toLowerCase());
        if (held != null) {
            if (answered) {
                ANSWERED.add(held);
            }
            held.countDown();
        }
    }

    /** Test-only: the server's data, to change as its editors would (reset restores the seed). */
    public static synchronized JsonObject seed() {
        return seed;
    }

    /** Test-only: makes the order with this number paid. */
    public static synchronized void markPaid(String orderNo) {
        state.paidOrders.add(orderNo);
    }

    /** Test-only: the code Card/Loading answers (0 start image, 1 VIP order, other home). */
    public static synchronized void setLoadingCode(int code) {
        state.loadingCode = code;
    }

    /** The last verification code issued to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return state.lastCode.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("backend listening on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    static void route(String path, Function<Map<String, String>, JsonObject> api) {
        ROUTES.put(path.toLowerCase(), api);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            CountDownLatch held = HELD.get(path.toLowerCase());
            if (held != null) {
                held.await();
                if (!ANSWERED.contains(held)) {
                    ex.close();
                    return;
                }
            }
            if (path.startsWith(UPLOADS)) {
                byte[] img = placeholder(path);
                if (img == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    reply(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", img);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            Function<Map<String, String>, JsonObject> api = ROUTES.get(path.toLowerCase());
            JsonObject body;
            synchronized (Backend.class) {
                body = api == null ? fail(404, "接口不存在") : api.apply(params);
            }
            reply(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            ex.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, "application/json; charset=utf-8",
                    fail(500, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A solid-colour image (GIF for .gif, else PNG), its colour from the path; null for videos. */
    private static byte[] placeholder(String path) throws IOException {
        if (path.matches(".*\\.(mp4|m3u8|ts)$")) {
            return null;
        }
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }

    // ---- reply helpers shared by the area classes ----

    static JsonObject ok() {
        return fail(200, "成功");
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * The list envelope: one page of items (page from 1; absent, 0 or less means 1; nums absent
     * or 0 or less means no limit) with count, page and pages.
     */
    static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int nums = num(p.get("nums"), 0);
        int page = Math.max(1, num(p.get("page"), 1));
        int size = nums > 0 ? nums : Math.max(1, items.size());
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            lists.add(items.get(i));
        }
        JsonObject o = items.isEmpty() ? fail(200, "暂无数据") : ok();
        o.addProperty("count", items.size());
        o.addProperty("page", page);
        o.addProperty("pages", Math.max(1, (items.size() + size - 1) / size));
        o.add("lists", lists);
        return o;
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The logged-in user for this uid, or null for anonymous (absent, 0 or less, unknown). */
    static JsonObject user(Map<String, String> p) {
        int uid = num(p.get("uid"), -1);
        for (JsonObject u : state.users) {
            if (u.get("uid").getAsInt() == uid) {
                return u;
            }
        }
        return null;
    }

    static List<JsonObject> seedList(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A seed path as an absolute media address; "" stays "". */
    static String media(String rel) {
        return rel == null || rel.isEmpty() ? "" : MEDIA + rel;
    }
}
