/*
 * Stand-in for the cloud SDK's configuration download: fetches the configuration of a content key
 * from the cloud stand-in server (stubs/phone/CloudServer), GET <base>/configuration/<key>, where
 * <base> is the system property cloud.server.url (e.g. http://127.0.0.1:PORT). The stored etag goes
 * out as If-None-Match; 200 writes the body to the path and returns the new ETag, 304 keeps the file
 * and returns an empty etag, any other status or a failed connection throws ScspException.
 */
package com.samsung.scsp.odm.dos.configuration;

import com.samsung.scsp.framework.core.Scsp;
import com.samsung.scsp.framework.core.ScspException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ScspConfiguration {
    public static final String SERVER_URL_PROPERTY = "cloud.server.url";

    private HttpURLConnection connection;

    public ScspConfiguration() throws ScspException {
        Scsp.getSuppliers();
    }

    public ContentInfo download(String key, String etag, String path) throws ScspException {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new ScspException(ScspException.Code.NETWORK_ERROR, SERVER_URL_PROPERTY + " is not set");
        }
        try {
            connection = (HttpURLConnection) new URL(base + "/configuration/"
                    + URLEncoder.encode(key, StandardCharsets.UTF_8.name())).openConnection();
            connection.setRequestProperty("x-sc-app-id", Scsp.getSuppliers().accountInfoSupplier.getAppId());
            if (etag != null && !etag.isEmpty()) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            int status = connection.getResponseCode();
            String newEtag;
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                newEtag = "";
            } else if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                newEtag = connection.getHeaderField("ETag") == null ? "" : connection.getHeaderField("ETag");
            } else {
                throw new ScspException(status, connection.getResponseMessage());
            }
            return new ContentInfo(key, null, 0, newEtag, status, new File(path));
        } catch (IOException e) {
            throw new ScspException(ScspException.Code.NETWORK_ERROR, e.toString());
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
