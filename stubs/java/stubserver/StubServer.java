// Stands in for the app's backend (https://api.example/, AppConstants.BASE_URL) and for the file host
// of the marketplace media, on 127.0.0.1 (setting stub.port, default 8765; point the app at it with
// app.api.base=http://127.0.0.1:<port>/ and stub.server=http://127.0.0.1:<port>).
//   GET|HEAD /media/<file>                            a file of stubs/media (relative to the working
//                                                     directory), Content-Length set, byte ranges served
//   POST /customer/addFeedback                        keeps the feedback entry (its parameters)
//   POST /admin/music/incrementMusicDownloads         counts one download of musicId
//   POST /admin/wallpaper/incrementWallpapersDownloads counts one download of wallpaperId
// Parameters come from the query string and from a JSON or form-encoded body; answers are JSON.
// Run alone with main(), or in-process with start(port)/stop().
package stubserver;

import app.util.AppConstants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final String FEEDBACK_PATH = "/" + AppConstants.CUSTOMER_BASE_URL + AppConstants.POST_FEEDBACK;
    static final String MUSIC_DOWNLOAD_PATH = "/" + AppConstants.ROUTE_ADMIN + AppConstants.ROUTE_MUSIC + AppConstants.POST_INCREMENT_MUSIC;
    static final String WALLPAPER_DOWNLOAD_PATH = "/" + AppConstants.ROUTE_ADMIN + AppConstants.ROUTE_WALLPAPER + AppConstants.POST_INCREMENT_WALLPAPER;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File mediaDirectory = new File("stubs/media");
    private final List<Map<String, String>> feedbackEntries = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> downloadCounts = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer();
        stubServer.start(Integer.getInteger("stub.port", 8765));
        System.out.println("Stub server on http://127.0.0.1:" + stubServer.getPort() + "/ serving " + stubServer.mediaDirectory.getAbsolutePath());
    }

    /** Port 0 takes a free port; getPort() tells which. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The feedback entries received, oldest first, each with the parameters as sent. */
    public List<Map<String, String>> getFeedbackEntries() {
        synchronized (feedbackEntries) {
            return new ArrayList<>(feedbackEntries);
        }
    }

    /** Downloads counted for a music or wallpaper id (0 if none). */
    public int getDownloadCount(String id) {
        return downloadCounts.getOrDefault(id, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/media/") && (method.equals("GET") || method.equals("HEAD"))) {
            serveMedia(exchange, path.substring("/media/".length()), method.equals("HEAD"));
        } else if (path.equals(FEEDBACK_PATH) && method.equals("POST")) {
            Map<String, String> entry = readParameters(exchange);
            int id;
            synchronized (feedbackEntries) {
                feedbackEntries.add(entry);
                id = feedbackEntries.size();
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("message", "Feedback added");
            answer.addProperty("id", id);
            sendJson(exchange, 200, answer);
        } else if (path.equals(MUSIC_DOWNLOAD_PATH) && method.equals("POST")) {
            countDownload(exchange, "musicId");
        } else if (path.equals(WALLPAPER_DOWNLOAD_PATH) && method.equals("POST")) {
            countDownload(exchange, "wallpaperId");
        } else {
            sendError(exchange, 404, "No route for " + method + " " + path);
        }
    }

    private void countDownload(HttpExchange exchange, String idName) throws IOException {
        String id = readParameters(exchange).get(idName);
        if (id == null || id.isEmpty()) {
            sendError(exchange, 400, idName + " missing");
            return;
        }
        int count = downloadCounts.merge(id, 1, Integer::sum);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty(idName, id);
        answer.addProperty("numberOfDownloads", count);
        sendJson(exchange, 200, answer);
    }

    private void serveMedia(HttpExchange exchange, String name, boolean headOnly) throws IOException {
        File file = new File(mediaDirectory, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            sendError(exchange, 404, "No media " + name);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            if (matcher.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(matcher.group(2)));
            } else {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".ogg") ? "audio/ogg"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (headOnly) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    /** Query-string parameters, then those of a JSON object or form-encoded body. */
    private static Map<String, String> readParameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), parameters);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/json")) {
            if (!body.trim().isEmpty()) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    parameters.put(field.getKey(), value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else {
            parseForm(body, parameters);
        }
        return parameters;
    }

    private static void parseForm(String form, Map<String, String> parameters) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        sendJson(exchange, code, answer);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
