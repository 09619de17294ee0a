/*
 * Stand-in server (not part of the app): plays the dispatch, service, web, pay and SEV servers that
 * the app talks to, on a loopback port, for the tests and the start under Robolectric. State lives in
 * memory, seeded from stubs/standin/seed.json; each reply is computed from the request and that
 * state. The endpoints of each area are registered by its *Endpoints class.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The server that a request was sent to: the first segment of its path. */
    public static final String DISPATCH = "dispatch", SERVICE = "service", WEB = "web", PAY = "pay", SEV = "sev";

    /** What one endpoint answers: an object that is sent as JSON, or a String/byte[] sent as it is. */
    public interface Endpoint {
        Object reply(Request request, StandInServer server);
    }

    /** One request as the server received it. */
    public static class Request {
        public final String base;
        public final String name;
        public final List<String> args;
        public final String query;
        public final byte[] raw;
        public final JsonObject body;
        public final Map<String, List<String>> headers;

        Request(String base, String name, List<String> args, String query, byte[] raw, Map<String, List<String>> headers) {
            this.base = base;
            this.name = name;
            this.args = args;
            this.query = query;
            this.raw = raw;
            this.headers = headers;
            JsonObject parsed = null;
            try {
                JsonElement element = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    parsed = element.getAsJsonObject();
                }
            } catch (RuntimeException notJson) {
                // byte uploads and web pages carry no JSON body
            }
            this.body = parsed;
        }

        /** The body's value under a one-letter key, or null. */
        public String get(String key) {
            if (body == null || !body.has(key) || body.get(key).isJsonNull()) {
                return null;
            }
            JsonElement value = body.get(key);
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject state;
    private HttpServer http;

    public StandInServer(File seed) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        LoginEndpoints.register(this);
        HomeEndpoints.register(this);
        ServiceEndpoints.register(this);
        SevEndpoints.register(this);
        TripEndpoints.register(this);
        DispatchEndpoints.register(this);
        PageEndpoints.register(this);
        PrintEndpoints.register(this);
        MiscEndpoints.register(this);
    }

    /** Starts a server on a free loopback port, seeded from stubs/standin/seed.json. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new File("stubs/standin/seed.json"));
        server.listen();
        return server;
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The address of one of the servers, e.g. baseUrl(SERVICE) for the app's ServiceUrl. */
    public String baseUrl(String base) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + base;
    }

    /** Registers the endpoint that answers POST (or GET) {base}/{name}. */
    public void handle(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint that answers that name, or null. */
    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    /** The seeded state, changed by the endpoints. */
    public JsonObject state() {
        return state;
    }

    public Gson gson() {
        return gson;
    }

    /** The first element of the seeded list whose key has that value, or null. */
    public JsonObject find(String list, String key, String value) {
        for (JsonElement element : state.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens a new session for the driver (drivers[].session), which ends the one it had; the app
     * sends its id as "a" from then on.
     */
    public String openSession(JsonObject driver) {
        String id = UUID.randomUUID().toString();
        driver.addProperty("session", id);
        return id;
    }

    /** The driver whose open session the request carries under "a", or null. */
    public JsonObject driver(Request request) {
        String session = request.get("a");
        return session == null ? null : find("drivers", "session", session);
    }

    /** The day that is offset days from today, as yyyyMMdd (the app's compact day). */
    public static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    /** A yyyyMMddHHmm time (or yyyyMMdd day) as the app's screens show it ("2026-12-15 11:30", "2026-12-15"), for fields they print as sent. */
    public static String shown(String compact) {
        String date = compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6, 8);
        return compact.length() < 12 ? date : date + " " + compact.substring(8, 10) + ":" + compact.substring(10, 12);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received by the endpoint of that name, or null. */
    public Request last(String name) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).name.equals(name)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            List<String> parts = new ArrayList<>(Arrays.asList(path.replaceFirst("^/", "").split("/")));
            String base = parts.isEmpty() ? "" : parts.remove(0);
            // a web page is known by its file name; the folders before it are its args
            String name = parts.isEmpty() ? "" : parts.remove(parts.get(parts.size() - 1).endsWith(".aspx") ? parts.size() - 1 : 0);
            Request request = new Request(base, name, parts, exchange.getRequestURI().getQuery(),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders());
            received.add(request);
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                code = 404;
                out = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                synchronized (state) {
                    reply = endpoint.reply(request, this);
                }
                if (reply instanceof byte[]) {
                    out = (byte[]) reply;
                } else if (reply instanceof String && (name.endsWith(".aspx") || exchange.getRequestMethod().equals("GET"))) {
                    // a web page (the app's requests are POSTs; a web view GETs its pages)
                    type = "text/html; charset=utf-8";
                    out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
