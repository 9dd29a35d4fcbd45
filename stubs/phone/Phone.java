/*
 * The phone's side of the start command (./start), not part of the app: it starts the stand-in
 * servers of stubs/phone on loopback (the store, the cloud configuration, the sell-out server),
 * trusts their certificate, then runs PhoneSession under Robolectric, the phone, which delivers
 * one intent to the app and prints what the user sees and what the app asks of the system.
 * The options are listed by ./start --help (and the README).
 */
package phone;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.simple.JSONValue;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Phone {
    /** Each option and the count of values it takes. */
    static final Map<String, Integer> OPTIONS = Map.ofEntries(Map.entry("--action", 1), Map.entry("--component", 1),
            Map.entry("--main", 0), Map.entry("--data", 1), Map.entry("--extra", 1), Map.entry("--extra-int", 1),
            Map.entry("--extra-bool", 1), Map.entry("--extra-strings", 1), Map.entry("--extra-bytes", 1),
            Map.entry("--wifi", 1), Map.entry("--mobile", 1), Map.entry("--global", 1), Map.entry("--package", 1), Map.entry("--account", 1),
            Map.entry("--no-account-service", 0), Map.entry("--prop", 1), Map.entry("--repeat", 1),
            Map.entry("--store", 1), Map.entry("--cloud", 1), Map.entry("--press", 1), Map.entry("--install", 1),
            Map.entry("--wait", 1));

    private Phone() {
    }

    public static void main(String[] args) {
        int status = 1;
        try {
            status = run(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(status); // the servers' threads end with it
    }

    private static int run(String[] args) throws Exception {
        File store = Files.createTempDirectory("store").toFile();
        File cloud = Files.createTempDirectory("cloud").toFile();
        SelloutServer selloutServer = SelloutServer.start(cloud);
        Properties configuration = new Properties();
        for (int i = 0; i < args.length; i += 1 + OPTIONS.get(args[i])) {
            if (!OPTIONS.containsKey(args[i]) || i + OPTIONS.get(args[i]) >= args.length) {
                System.err.println("phone: bad option " + args[i] + " (see ./start --help)");
                return 2;
            }
            if (args[i].equals("--store")) {
                offer(store, args[i + 1]);
            } else if (args[i].equals("--cloud")) {
                configuration.setProperty(args[i + 1].substring(0, args[i + 1].indexOf('=')),
                        args[i + 1].substring(args[i + 1].indexOf('=') + 1));
            }
        }
        if (!configuration.isEmpty()) {
            configure(cloud, configuration, selloutServer.url());
        }
        StoreServer storeServer = null;
        for (int tries = 0; storeServer == null; tries++) {
            try {
                storeServer = StoreServer.start(store);
            } catch (BindException e) { // port 443 held by another run on this machine: wait for it
                if (tries == 0) {
                    System.out.println("phone: waiting for port 443");
                } else if (tries == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        CloudServer cloudServer = CloudServer.start(cloud);
        System.setProperty("cloud.server.url", cloudServer.url());
        Tls.trustOnPhone();
        System.setProperty("phone.args", String.join("\u0001", args));
        System.setProperty("phone.store", store.getPath());
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("phone: " + failure.getTrace());
        }
        for (String request : selloutServer.received()) {
            System.out.println("sell-out server received: " + request);
        }
        storeServer.stop();
        cloudServer.stop();
        selloutServer.stop();
        return result.wasSuccessful() ? 0 : 1;
    }

    /**
     * --cloud KEY=VALUE: the sell-out configuration the cloud stand-in serves (sellout, heartbeat,
     * eula_version, dir_server_url, dir_server_url_chn; by default 1, 0, 1 and the sell-out
     * stand-in), and cycle=DAYS, the heartbeat cycle the sell-out stand-in answers.
     */
    private static void configure(File cloud, Properties values, String selloutUrl) throws Exception {
        Map<String, String> json = new LinkedHashMap<>(Map.of("sellout", "1", "heartbeat", "0", "eula_version", "1",
                "dir_server_url", selloutUrl, "dir_server_url_chn", selloutUrl));
        for (String key : values.stringPropertyNames()) {
            json.put(key, values.getProperty(key));
        }
        if (json.containsKey("cycle")) {
            Files.writeString(new File(cloud, "sellout.properties").toPath(), "cycle=" + json.remove("cycle") + "\n");
        }
        Files.writeString(new File(cloud, "hearable-sellout-configuration.json").toPath(), JSONValue.toJSONString(json));
    }

    /** --store PKG:VERSIONCODE[:KEY=VALUE...]: the store offers a signed APK of PKG. */
    private static void offer(File store, String spec) throws Exception {
        String[] parts = spec.split(":");
        StoreServer.fillerBytes = 0;
        for (String part : parts) {
            if (part.startsWith("fillerBytes=")) {
                StoreServer.fillerBytes = Integer.parseInt(part.substring("fillerBytes=".length()));
            }
        }
        StoreServer.offer(store, parts[0], Integer.parseInt(parts[1]));
        File file = new File(store, parts[0] + ".properties");
        Properties offer = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            offer.load(in);
        }
        for (int i = 2; i < parts.length; i++) {
            if (parts[i].equals("badSignature")) {
                // the stated signature comes from an APK signed with another key
                File other = StoreServer.makeApk(Files.createTempDirectory("other").toFile(), parts[0], 1);
                Files.copy(other.toPath(), new File(store, "other-" + other.getName()).toPath());
                offer.setProperty("signatureApk", "other-" + other.getName());
            } else {
                offer.setProperty(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            }
        }
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            offer.store(out, "--store " + spec);
        }
    }
}
