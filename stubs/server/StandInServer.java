// Stand-in for the platform's servers (API, CDN, analytics endpoint, DRM licence server), on this
// machine: serves a folder's files, answers the metadata API from its meta/ data files, records
// analytics posts, and refuses (and records) every licence request. "{{BASE}}" in a served text file becomes the
// server's own address.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer {

    private final HttpServer server;
    private final File root;
    private final List<String> analyticsPosts = new CopyOnWriteArrayList<>();
    private final List<String> licenseRequests = new CopyOnWriteArrayList<>();

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The metadata API's address, for the SDK's setting. */
    public String metaUrl() {
        return baseUrl() + "/api/meta/";
    }

    /** The bodies posted to the analytics endpoint, in order. */
    public List<String> analyticsPosts() {
        return analyticsPosts;
    }

    /** The bodies of the licence requests, in order. */
    public List<String> licenseRequests() {
        return licenseRequests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/license")) {
            licenseRequests.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 403, "{\"message\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/analytics")) {
            analyticsPosts.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, new byte[0]);
        } else if (path.startsWith("/api/meta/")) {
            serve(exchange, new File(new File(root, "meta"), path.substring("/api/meta/".length()) + ".json"));
        } else {
            serve(exchange, new File(root, path));
        }
    }

    private void serve(HttpExchange exchange, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String name = file.getName();
        if (name.endsWith(".json") || name.endsWith(".mpd") || name.endsWith(".vtt") || name.endsWith(".m3u8")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{{BASE}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, data);
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
