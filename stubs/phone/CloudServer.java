/*
 * Stand-in for the cloud configuration server the cloud SDK stand-in (stubs/com/samsung/scsp/odm/dos/
 * configuration/ScspConfiguration) downloads from. Plain HTTP on an ephemeral loopback port.
 * GET /configuration/<content key> answers the file <dataDir>/<content key>.json with an ETag made
 * from its bytes; a matching If-None-Match gets 304, a missing file 404.
 * Use: CloudServer server = CloudServer.start(dataDir);
 *      System.setProperty("cloud.server.url", server.url()); ... server.stop();
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class CloudServer {
    private final HttpServer server;
    private final File dataDir;

    private CloudServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/configuration/", this::handle);
        server.start();
    }

    public static CloudServer start(File dataDir) throws IOException {
        return new CloudServer(dataDir);
    }

    /** The base URL to set as the system property cloud.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String key = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/configuration/".length()),
                    StandardCharsets.UTF_8);
            File file = new File(dataDir, key + ".json");
            if (!"GET".equals(exchange.getRequestMethod()) || key.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                etag.append(String.format("%02x", b));
            }
            etag.setLength(17);
            etag.append('"');
            exchange.getResponseHeaders().set("ETag", etag.toString());
            if (etag.toString().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
