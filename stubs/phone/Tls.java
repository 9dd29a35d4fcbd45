/*
 * Stand-in part: the TLS side of the stand-in servers in stubs/ (app store, sell-out server).
 * It makes a self-signed certificate for the host names the servers answer for, once a run,
 * with the JDK's keytool, and lets the phone's side (the start command, the tests) trust it.
 * Nothing in src/main uses it.
 */
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {
    /** Host names the stand-in servers are reached by (see stubs/hosts). */
    public static final String HOSTS = "dns:localhost,dns:vas.samsungapps.com,dns:stub.appstore.example,"
            + "dns:vas.store.example,ip:127.0.0.1";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static KeyStore keyStore;

    private Tls() {
    }

    /** The key store holding the servers' key and certificate, made on first use. */
    public static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("stand-in", ".p12");
            file.delete();
            StoreServer.run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext",
                    "SAN=" + HOSTS, "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass",
                    new String(PASSWORD), "-keypass", new String(PASSWORD));
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            file.delete();
            keyStore = store;
        }
        return keyStore;
    }

    /** The servers' side: their key and certificate. */
    public static SSLContext serverContext() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The phone's side: trusts the servers' certificate for every HTTPS connection the app opens. */
    public static void trustOnPhone() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
