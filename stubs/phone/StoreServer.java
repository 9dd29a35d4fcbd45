/*
 * Stand-in for the app store's stub API (the update check, the download answer and the APK
 * download), on loopback HTTPS port 443 with phone.Tls's certificate. The app's URLs stay as
 * written: stubs/hosts (-Djdk.net.hosts.file) maps vas.samsungapps.com, stub.appstore.example and
 * vas.store.example to 127.0.0.1. Every answer comes from the data folder; nothing is canned.
 *
 * Entry points:
 *   StoreServer server = StoreServer.start(dataDir);  ...  server.stop();
 *   StoreServer.offer(dataDir, "com.example.pkg", 5);  // makes a signed APK and offers it
 *
 * Data folder: one file <appId>.properties a package it offers, with
 *   versionCode=5                 the offered version (update check)
 *   apk=com.example.pkg.apk       the APK file in the same folder (download)
 *   resultCode=2                  optional: the update check's code (default 2, offered;
 *                                 e.g. 2005 / 2006 for a country the store does not serve)
 *   downloadResultCode=1          optional: the download answer's code (default 1)
 *   signatureApk=other.apk        optional: the APK whose certificate the stated signature is
 *                                 read from (default: apk), e.g. to serve a mismatching one
 *   failDownload=true             optional: the APK download breaks off halfway (the
 *                                 connection drops before the body's end)
 *   downloadSeconds=3             optional: the APK download is spread over this many seconds
 *   fillerBytes=3000000           read by ./start's --store before it makes the APK (see below)
 * A package without a file is not offered (resultCode 0). To add one by hand, put its APK and
 * its .properties file in the folder; offer() does both with a real signed APK (aapt packages a
 * manifest with the package name and versionCode, and an asset of fillerBytes random bytes when
 * that is set; the JDK's jarsigner signs it with a key made by keytool, kept in the folder as
 * signing.p12).
 *
 * Requests:
 *   /stub/stubUpdateCheck.as?appId=P   <appId>, <resultCode>, and <versionCode> when offered (2)
 *   /stub/stubDownload.as?appId=P      <appId>, <resultCode>, <downloadURI> (CDATA, an https URL
 *                                      on the host asked), <signature>: the signing certificate's
 *                                      signature bytes as signed decimals with no separator
 *   /download/<file>?appId=P           the APK, with Content-Length
 * Each request is logged to StoreServer.log (System.out by default) as "store: GET <uri>".
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class StoreServer {
    public static PrintStream log = System.out;
    /** Size of the random asset in the APKs made next, so that a download takes some time. */
    public static int fillerBytes;
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String PASSWORD = "stand-in";

    private final File dataDir;
    private final HttpsServer server;
    private final ExecutorService executor;

    private StoreServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "store");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the store on 127.0.0.1:443, answering from dataDir. */
    public static StoreServer start(File dataDir) throws Exception {
        dataDir.mkdirs();
        return new StoreServer(dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log.println("store: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Properties downloadOffer = path.startsWith("/download/")
                ? offer(query(exchange.getRequestURI().getRawQuery(), "appId")) : null;
        if (downloadOffer != null && Boolean.parseBoolean(downloadOffer.getProperty("failDownload"))) {
            // Chunked, half the body, then the exception leaves the exchange unclosed: the server
            // drops the connection without the last chunk.
            byte[] apk = Files.readAllBytes(new File(dataDir, downloadOffer.getProperty("apk")).toPath());
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(apk, 0, apk.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("download broken off");
        }
        try {
            if (path.startsWith("/download/")) {
                File apk = new File(dataDir, new File(path.substring("/download/".length())).getName());
                if (!apk.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(apk.toPath());
                long pause = downloadOffer == null ? 0 : Long.parseLong(downloadOffer.getProperty("downloadSeconds", "0")) * 100;
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // ten parts, with a pause before each
                    for (int part = 0; part < 10; part++) {
                        Thread.sleep(pause);
                        out.write(body, part * body.length / 10, (part + 1) * body.length / 10 - part * body.length / 10);
                        out.flush();
                    }
                }
                return;
            }
            String appId = query(exchange.getRequestURI().getRawQuery(), "appId");
            Properties offer = offer(appId);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appId>")
                    .append(appId).append("</appId>");
            if (path.equals("/stub/stubUpdateCheck.as")) {
                if (offer == null) {
                    xml.append("<resultCode>0</resultCode>");
                } else {
                    String resultCode = offer.getProperty("resultCode", "2");
                    xml.append("<resultCode>").append(resultCode).append("</resultCode>");
                    if (resultCode.equals("2")) {
                        xml.append("<versionCode>").append(offer.getProperty("versionCode")).append("</versionCode>");
                    }
                }
            } else if (path.equals("/stub/stubDownload.as")) {
                if (offer == null) {
                    xml.append("<resultCode>0</resultCode>");
                } else {
                    String apk = offer.getProperty("apk");
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    xml.append("<resultCode>").append(offer.getProperty("downloadResultCode", "1"))
                            .append("</resultCode><downloadURI><![CDATA[https://").append(host).append("/download/")
                            .append(apk).append("?appId=").append(appId).append("]]></downloadURI><versionCode>").append(offer.getProperty("versionCode"))
                            .append("</versionCode><signature>")
                            .append(signature(new File(dataDir, offer.getProperty("signatureApk", apk))))
                            .append("</signature>");
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        } catch (Exception e) {
            log.println("store: " + e);
        } finally {
            try {
                exchange.close();
            } catch (Exception e) {
                log.println("store: answer cut off");
            }
        }
    }

    private Properties offer(String appId) throws IOException {
        File file = new File(dataDir, new File(appId + ".properties").getName());
        if (appId.isEmpty() || !file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** The APK's signing certificate's signature bytes, as signed decimals with no separator. */
    public static String signature(File apk) throws IOException {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null) {
                throw new IOException(apk + " is not signed");
            }
            StringBuilder text = new StringBuilder();
            for (byte b : ((X509Certificate) certificates[0]).getSignature()) {
                text.append(b);
            }
            return text.toString();
        }
    }

    /** Makes a signed APK of packageName at versionCode in dataDir and offers it. */
    public static File offer(File dataDir, String packageName, int versionCode) throws Exception {
        dataDir.mkdirs();
        File apk = makeApk(dataDir, packageName, versionCode);
        Properties properties = new Properties();
        properties.setProperty("versionCode", String.valueOf(versionCode));
        properties.setProperty("apk", apk.getName());
        try (OutputStream out = new FileOutputStream(new File(dataDir, packageName + ".properties"))) {
            properties.store(out, "offered by StoreServer.offer");
        }
        return apk;
    }

    /** A real APK of packageName at versionCode, signed with the folder's key (signing.p12). */
    public static File makeApk(File dataDir, String packageName, int versionCode) throws Exception {
        File work = Files.createTempDirectory("apk").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionCode + "\"><application android:label=\"" + packageName + "\"/></manifest>\n");
        File apk = new File(dataDir, packageName + ".apk");
        apk.delete();
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-F", apk.getPath()));
        if (fillerBytes > 0) {
            File assets = new File(work, "assets");
            assets.mkdir();
            byte[] filler = new byte[fillerBytes];
            new Random().nextBytes(filler);
            Files.write(new File(assets, "filler").toPath(), filler);
            aapt.addAll(List.of("-A", assets.getPath()));
        }
        run(aapt.toArray(new String[0]));
        File keyStore = new File(dataDir, "signing.p12");
        String bin = System.getProperty("java.home") + "/bin/";
        if (!keyStore.isFile()) {
            run(bin + "keytool", "-genkeypair", "-alias", "store", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "10000", "-dname", "CN=" + dataDir.getName(), "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        run(bin + "jarsigner", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-digestalg", "SHA-256",
                "-sigalg", "SHA256withRSA", apk.getPath(), "store");
        new File(work, "assets/filler").delete();
        for (File file : work.listFiles()) {
            file.delete();
        }
        work.delete();
        return apk;
    }

    /** Runs a command (aapt, keytool, jarsigner); a failure throws with its output. */
    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed: " + output);
        }
    }
}
