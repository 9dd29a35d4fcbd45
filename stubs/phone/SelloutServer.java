/*
 * Stand-in for the earbuds sell-out registration server. HTTPS (Tls.serverContext()) on an
 * ephemeral loopback port; the app reaches it through the configuration's dir_server_url (url()).
 * POST /api/v1/device registers, PUT /api/v1/device/heartbeat is the heartbeat. Each request must
 * carry a JSON body with a deviceVO (serialNumber, deviceID, accessoryBDAddress, deviceModelName) and
 * an Authorization header of the app's form (consumer_id="<serialNumber>"[,access_token="..."],
 * signature="<base64>",auth_type="sha-256_v2"); it is answered with the deviceHeartbeatConfVO XML
 * (cycle in days from <dataDir>/sellout.properties "cycle", default 7; serviceURL the heartbeat URL),
 * else with the errorVO XML (400, or 401 for the authorization). Every request is recorded in
 * received() as "METHOD path Authorization: ... body".
 * Use: SelloutServer server = SelloutServer.start(dataDir); ... server.stop();
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class SelloutServer {
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "consumer_id=\"([^\"]+)\"(,access_token=\"[^\"]+\")?,signature=\"[A-Za-z0-9+/]+=*\",auth_type=\"sha-256_v2\"");
    private final HttpsServer server;
    private final File dataDir;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private SelloutServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        server.createContext("/api/v1/device", exchange -> handle(exchange, "POST"));
        server.createContext("/api/v1/device/heartbeat", exchange -> handle(exchange, "PUT"));
        server.start();
    }

    public static SelloutServer start(File dataDir) throws Exception {
        return new SelloutServer(dataDir);
    }

    /** The server URL to put in the configuration as dir_server_url. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server received, one entry a request. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String method) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + path + " Authorization: " + authorization + " " + body);
            if (!method.equals(exchange.getRequestMethod()) || !path.equals(exchange.getHttpContext().getPath())) {
                answer(exchange, 400, error("400", "wrong method or path"));
                return;
            }
            Object json = JSONValue.parse(body);
            Object device = json instanceof JSONObject ? ((JSONObject) json).get("deviceVO") : null;
            if (!(device instanceof JSONObject) || !filled((JSONObject) device, "serialNumber", "deviceID",
                    "accessoryBDAddress", "deviceModelName")) {
                answer(exchange, 400, error("400", "no deviceVO"));
                return;
            }
            Matcher matcher = AUTHORIZATION.matcher(authorization == null ? "" : authorization);
            if (!matcher.matches() || !matcher.group(1).equals(((JSONObject) device).get("serialNumber"))) {
                answer(exchange, 401, error("401", "bad authorization"));
                return;
            }
            Properties properties = new Properties();
            File file = new File(dataDir, "sellout.properties");
            if (file.isFile()) {
                try (Reader reader = new FileReader(file)) {
                    properties.load(reader);
                }
            }
            answer(exchange, 200, "<deviceHeartbeatConfVO><cycle>" + properties.getProperty("cycle", "7")
                    + "</cycle><timeRangeFrom>0000</timeRangeFrom><timeRangeTo>2359</timeRangeTo><serviceURL>"
                    + url() + "/api/v1/device/heartbeat</serviceURL></deviceHeartbeatConfVO>");
        }
    }

    private static boolean filled(JSONObject device, String... names) {
        for (String name : names) {
            if (!(device.get(name) instanceof String) || ((String) device.get(name)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String error(String code, String message) {
        return "<errorVO><code>" + code + "</code><message>" + message + "</message></errorVO>";
    }

    private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
