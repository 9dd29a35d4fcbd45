/*
 * Runs one signed HTTPS call. execute() asks the subclass for the Authorization value, posts the
 * request JSON as UTF-8 with the given method, and maps the response code to SUCCESS, FAILED or
 * RETRY. The subclass stores any access token found in the reply and parses the success or error
 * reply. On a 401, RETRY is returned only when saveAccessToken reports that it stored a token, so
 * a caller that calls execute() again signs with that token.
 */
package app.sellout.register;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends the request as JSON with the method to the URL over HTTPS, signed by getAuthorization().
 * execute() gives SUCCESS, FAILED, or RETRY when an unauthorized reply brought an access token,
 * so the next execute() is signed with it.
 */
public abstract class NetAction {
    public static final String TAG = "JalveLiaBuds:".concat(NetAction.class.getSimpleName());
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int RETRY = 3;

    public final String url;
    public final String method;
    public final JSONObject request;

    public NetAction(String url, String method, JSONObject request) {
        this.url = url;
        this.method = method;
        this.request = request;
    }

    public abstract String getAuthorization();

    public abstract void parseErrorResponse(int responseCode, HttpsURLConnection connection) throws IOException, XmlPullParserException;

    public abstract boolean saveAccessToken(HttpsURLConnection connection);

    public abstract void parseHeartbeatResponse(HttpsURLConnection connection) throws IOException, XmlPullParserException;

    public int execute() {
        String authorization = getAuthorization();
        if (authorization == null) {
            Log.i(TAG, "no authorization");
            return FAILED;
        }
        HttpsURLConnection connection = null;
        try {
            Log.i(TAG, method + " " + url);
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", authorization);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(Charset.forName("UTF-8")));
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // On a 200 the result of saveAccessToken is ignored; the heartbeat reply is parsed
                // and the call succeeds either way.
                saveAccessToken(connection);
                parseHeartbeatResponse(connection);
                return SUCCESS;
            }
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && saveAccessToken(connection)) {
                return RETRY;
            }
            // Any other code, or a 401 with no token to save, goes to the error parser and ends in
            // FAILED.
            parseErrorResponse(responseCode, connection);
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e);
        } finally {
            // Runs on every path, so the connection is released after the SUCCESS and RETRY
            // returns too.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return FAILED;
    }
}
