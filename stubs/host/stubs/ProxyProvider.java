package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the proxy provider, a server that can't be had here: a small HTTP server on
 * 127.0.0.1 that libfproxy asks, given at start the API keys it accepts, the waiting time before a
 * key may change its proxy, the proxy lifetime and a proxy list file (a header "id,name,host,TYPE..."
 * then one proxy a line, with a port per proxy type).
 *
 * GET /locations, /key?key=K, /current?key=K&location=ID&type=T and /new?key=K&location=ID&type=T
 * (location 0 = any). A proxy is answered as {"ip":"host:port","ip_allow","location","time_die",
 * "waiting_time"}, errors with a non-200 status and {"message":...}.
 *
 * Start: java -cp target/test-classes stubs.ProxyProvider PORT KEY[,KEY...] WAIT_SECONDS LIFE_SECONDS LIST
 */
public final class ProxyProvider {
    private record Proxy(int locationId, String locationName, String host, int[] ports) {
    }

    private record Assignment(Proxy proxy, long since) {
    }

    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Set<String> keys;
    private final long waitMillis;
    private final long lifeMillis;
    private final List<String> types;
    private final List<Proxy> proxies = new ArrayList<>();
    private final Map<String, Assignment> assignments = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    public ProxyProvider(int port, Set<String> keys, int waitSeconds, int lifeSeconds, Path list) throws IOException {
        this.keys = keys;
        this.waitMillis = waitSeconds * 1000L;
        this.lifeMillis = lifeSeconds * 1000L;
        List<String> lines = Files.readAllLines(list).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#")).collect(Collectors.toList());
        String[] header = lines.get(0).split(",");
        types = Arrays.asList(header).subList(3, header.length);
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            int[] ports = Arrays.stream(cells, 3, cells.length).mapToInt(Integer::parseInt).toArray();
            proxies.add(new Proxy(Integer.parseInt(cells[0]), cells[1], cells[2], ports));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query, exchange.getRemoteAddress().getAddress().getHostAddress());
        } catch (Refused refused) {
            status = refused.status;
            body = "{\"message\":" + quote(refused.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, Map<String, String> query, String caller) throws Refused {
        if (path.equals("/locations")) {
            Map<Integer, String> locations = new LinkedHashMap<>();
            proxies.forEach(proxy -> locations.putIfAbsent(proxy.locationId(), proxy.locationName()));
            return locations.entrySet().stream()
                    .map(entry -> "{\"id\":" + entry.getKey() + ",\"name\":" + quote(entry.getValue()) + "}")
                    .collect(Collectors.joining(",", "[", "]"));
        }
        String key = query.getOrDefault("key", "");
        if (key.isEmpty()) {
            throw new Refused(400, "The API key is empty.");
        }
        if (!keys.contains(key)) {
            throw new Refused(401, "The API key is not valid.");
        }
        if (path.equals("/key")) {
            return "{\"message\":\"The API key is valid.\"}";
        }
        int type = types.indexOf(query.getOrDefault("type", ""));
        if (type < 0) {
            throw new Refused(400, "Unknown proxy type: " + query.get("type"));
        }
        int location = Integer.parseInt(query.getOrDefault("location", "0"));
        long now = System.currentTimeMillis();
        Assignment assignment = assignments.get(key);
        if (path.equals("/current")) {
            if (assignment == null || now >= assignment.since() + lifeMillis) {
                assignment = assign(key, location, null, now);
            }
        } else if (path.equals("/new")) {
            if (assignment != null && now < assignment.since() + waitMillis) {
                throw new Refused(429, "Please wait " + secondsLeft(assignment.since() + waitMillis, now)
                        + " seconds before changing the proxy.");
            }
            assignment = assign(key, location, assignment == null ? null : assignment.proxy(), now);
        } else {
            throw new Refused(404, "Unknown request: " + path);
        }
        Proxy proxy = assignment.proxy();
        return "{\"ip\":" + quote(proxy.host() + ":" + proxy.ports()[type]) + ",\"ip_allow\":" + quote(caller)
                + ",\"location\":" + quote(proxy.locationName())
                + ",\"time_die\":\"" + secondsLeft(assignment.since() + lifeMillis, now)
                + "\",\"waiting_time\":\"" + secondsLeft(assignment.since() + waitMillis, now) + "\"}";
    }

    /** A random proxy of the location (0 = any), another than the previous one where there is another. */
    private Assignment assign(String key, int location, Proxy previous, long now) throws Refused {
        List<Proxy> candidates = proxies.stream()
                .filter(proxy -> location == 0 || proxy.locationId() == location).collect(Collectors.toList());
        if (candidates.isEmpty()) {
            throw new Refused(404, "No proxy for this location.");
        }
        if (candidates.size() > 1) {
            candidates.remove(previous);
        }
        Assignment assignment = new Assignment(candidates.get(random.nextInt(candidates.size())), now);
        assignments.put(key, assignment);
        return assignment;
    }

    private static long secondsLeft(long until, long now) {
        return Math.max(0, (until - now + 999) / 1000);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        ProxyProvider provider = new ProxyProvider(Integer.parseInt(args[0]), Set.of(args[1].split(",")),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]), Path.of(args[4]));
        System.out.println("Proxy provider stand-in on 127.0.0.1:" + provider.port());
    }
}
