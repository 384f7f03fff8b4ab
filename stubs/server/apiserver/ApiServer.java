// Stand-in for the app's web API and the sites it reads (none can be had here): a JDK-only HTTP
// server that answers every endpoint from the data files in stubs/data. "{base}" in a served text
// file becomes this server's own address.
// Start: java stubs/server/apiserver/ApiServer.java [port] [data dir]   (port 8765, stubs/data)
package apiserver;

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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /** One request as it arrived: method, path with query, headers and body. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            this.body = body;
        }
    }

    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9-]+");
    private final HttpServer server;
    private final Path data;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> counter = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port, Path data) throws IOException {
        return new ApiServer(port, data);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Serving " + server.data.toAbsolutePath() + " at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange, body));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/config_get.php":
                    send(exchange, 200, text(data.resolve("config.json")));
                    return;
                case "/counter_add.php":
                    if (exchange.getRequestMethod().equals("POST")) {
                        counter.add(body);
                        send(exchange, 200, "{\"status\":\"ok\",\"count\":" + counter.size() + "}");
                    } else {
                        send(exchange, 200, "[" + String.join(",", counter) + "]");
                    }
                    return;
                case "/get_channels.php":
                    send(exchange, 200, text(data.resolve("channels").resolve(safe(field(body, "category")) + ".json")));
                    return;
                case "/filmdizi_get.php":
                    send(exchange, 200, text(data.resolve("filmdizi.json")));
                    return;
                case "/film/menu.php":
                    send(exchange, 200, text(data.resolve("film/menu.json")));
                    return;
                case "/film/show.php":
                    send(exchange, 200, text(data.resolve("film/show").resolve(safe(query.get("genre")) + ".json")));
                    return;
                case "/film/streams.php":
                    send(exchange, 200, text(data.resolve("film/streams").resolve(safe(query.get("id")) + ".json")));
                    return;
                case "/posts/":
                    send(exchange, 200, posts(query));
                    return;
                default:
                    Matcher episodes = Pattern.compile("/dizi/([A-Za-z0-9-]+)/bolum-(\\d+)").matcher(path);
                    if (episodes.matches()) {
                        send(exchange, 200, episodePage(data.resolve("dizi").resolve(episodes.group(1)), Integer.parseInt(episodes.group(2))));
                    } else {
                        sendFile(exchange, data.resolve(path.substring(1)).normalize());
                    }
            }
        } catch (NotFound | IllegalArgumentException e) {
            send(exchange, 404, "{\"status\":\"error\",\"error\":\"Not found\"}");
        }
    }

    private static final class NotFound extends RuntimeException {
    }

    /** Page n of a series; a page past the last repeats the last one. */
    private String episodePage(Path series, int page) throws IOException {
        int last = 0;
        while (Files.exists(series.resolve((last + 1) + ".html"))) {
            last++;
        }
        return text(series.resolve(Math.max(1, Math.min(page, last)) + ".html"));
    }

    /** The posts of a category, one per line in posts/<id>.jsonl, sliced by page and count. */
    private String posts(Map<String, String> query) throws IOException {
        Path file = data.resolve("posts").resolve(number(query.get("id"), -1) + ".jsonl");
        if (!"get_category_posts".equals(query.get("json")) || !Files.exists(file)) {
            return "{\"status\":\"error\",\"error\":\"Not found\"}";
        }
        List<String> all = new ArrayList<>();
        for (String line : text(file).split("\n")) {
            if (!line.isBlank()) {
                all.add(line);
            }
        }
        int count = number(query.get("count"), 10);
        int from = Math.min(all.size(), (number(query.get("page"), 1) - 1) * count);
        List<String> page = all.subList(from, Math.min(all.size(), from + count));
        return "{\"status\":\"ok\",\"count\":" + page.size() + ",\"count_total\":" + all.size() + ",\"posts\":[" + String.join(",", page) + "]}";
    }

    /** A file of the data dir; anything else is not found. */
    private Path file(Path file) {
        if (!Files.isRegularFile(file) || !file.normalize().startsWith(data.normalize())) {
            throw new NotFound();
        }
        return file;
    }

    private String text(Path file) throws IOException {
        return Files.readString(file(file)).replace("{base}", baseUrl());
    }

    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        String name = file.getFileName() == null ? "" : file.getFileName().toString();
        if (name.endsWith(".html") || name.endsWith(".json")) {
            send(exchange, 200, text(file));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file(file)));
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A whole number as a PHP backend reads it: "5", "5.0" and "5abc" are 5. */
    private static int number(String value, int missing) {
        Matcher digits = Pattern.compile("^-?\\d+").matcher(value == null ? "" : value.trim());
        return digits.find() ? Integer.parseInt(digits.group()) : missing;
    }

    private static String safe(String name) {
        if (name == null || !SAFE_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("bad name: " + name);
        }
        return name;
    }

    /** A string field of a flat JSON object, as the app posts it. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
