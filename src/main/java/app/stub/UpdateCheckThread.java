/*
 * Runs a single update check on a background thread. It builds a query URL from the package name
 * and the device model, lets the superclass helper add the operator codes, sends a GET request,
 * and streams the XML reply through a pull parser. Each versionCode element is compared with
 * packageVersion and reported through sendStatus. Each closing resultCode tag hands the appId and
 * resultCode gathered so far to runDownload. Network and XML failures go to
 * handleDownloadException.
 */
package app.stub;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateCheckThread extends StubDownloadThread {

    public final String tag = "JalveLia:" + UpdateCheckThread.class.getSimpleName();
    /**
     * This flag is checked only once, at the start of run, so clearing it later does not stop a
     * request or parse already under way.
     */
    public volatile boolean running = true;

    public UpdateCheckThread(Activity activity, Context context, UpdateHandler handler, String type) {
        super(
                activity, context, handler, type);
    }

    @Override
    public final void run() {
        if ((Thread.interrupted()) || (!this.running)) {
            return;
        }
        Log.i(tag, "UpdateCheckThread::run");

        // The model string has its vendor prefix removed; replaceFirst treats the prefix as a
        // regex, which works here because it contains no special characters.
        String deviceId = Build.MODEL;
        if (deviceId.contains("SAMSUNG-")) {
            deviceId = deviceId.replaceFirst("SAMSUNG-", "");
        }

        String updateURL;

        // With no network the method returns without sending any status or calling the exception
        // handler.
        if (isNetworkDisabled()) {
            return;
        }

        updateURL = "https://vas.samsungapps.com/stub/stubUpdateCheck.as?appId=" + packageName;
        Log.i(TAG, "getCallerId: com.samsung.android.app.watchmanagerstub");

        updateURL = StringUtil.concat(updateURL + "&callerId=com.samsung.android.app.watchmanagerstub",
                "&versionCode=0");
        updateURL = updateURL
                + "&deviceId=" + Uri.encode(deviceId);
        updateURL = makeDownloadUrl(updateURL, getMCC(), getMNC());
        Log.i(tag, "updateURL::" + updateURL);

        String updateAppId = "";
        String updateResultCode = "";

        Log.i(TAG, "checkUpdate::");

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        XmlPullParserFactory factory = null;
        XmlPullParser parser;

        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            URL checkUrl = new URL(updateURL);
            urlConnection = (HttpURLConnection) checkUrl.openConnection();
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);
            // Connect waits up to 5 s and reads up to 15 s. A timeout raises
            // SocketTimeoutException, which is an IOException, so it lands in the IOException
            // branch.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();

            // Any status other than 200 skips the parse entirely; then nothing is reported and no
            // exception path runs.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                parser.setInput(inputStream, null);

                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();

                        // parser.next() moves past the start tag, so only text that directly
                        // follows the tag is captured. The three checks share tagName, so at most
                        // one of them matches per tag.
                        if ((tagName.equals("appId")) && (parser.next() == XmlPullParser.TEXT)) {
                            updateAppId = parser.getText();
                            Log.i(TAG, "checkUpdate::appId : " + updateAppId);
                        }

                        if ((tagName.equals("resultCode")) && (parser.next() == XmlPullParser.TEXT)) {
                            updateResultCode = parser.getText();
                            Log.i(TAG, "StubUpdateCheck result : " + updateResultCode);
                        }

                        if ((tagName.equalsIgnoreCase("versionCode"))
                                && (parser.next() == XmlPullParser.TEXT)) {
                            String version = parser.getText();
                            Log.i(TAG, "version : " + version);
                            // Both strings go through Integer.parseInt. Example: packageVersion
                            // "100" and a server value of "101" send 14, while equal values send
                            // 13. Non-numeric text throws NumberFormatException, which ends up in
                            // the generic catch.
                            if (Integer.parseInt(packageVersion) < Integer.parseInt(version)) {
                                sendStatus(14, "DOWNLOAD_STATUS");
                            } else {
                                sendStatus(13, "DOWNLOAD_STATUS");
                            }
                        }
                    }

                    // runDownload fires when resultCode closes, using whatever appId came before
                    // it. Both values are then reset so that a later pair in the same document
                    // does not reuse them.
                    if ((eventType == XmlPullParser.END_TAG) && (parser.getName()
                            .equals("resultCode"))) {
                        showServerProgressDialog();
                        runDownload(updateAppId, updateResultCode);
                        updateAppId = "";
                        updateResultCode = "";
                    }

                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "CheckUpdate_XmlPullParserException - " + e.getMessage());
            e.printStackTrace();
            handleDownloadException();
        } catch (SocketException e) {
            Log.e(TAG, "CheckUpdate_SocketException - " + e.getMessage());
            e.printStackTrace();
            handleDownloadException();
        } catch (UnknownHostException e) {
            Log.e(TAG, "CheckUpdate_UnknownHostException - " + e.getMessage());
            e.printStackTrace();
            handleDownloadException();
        } catch (IOException e) {
            Log.e(TAG, "CheckUpdate_IOException - " + e.getMessage());
            e.printStackTrace();
            handleDownloadException();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This cleanup runs on every path, including non-200 replies and early exceptions, so
            // both resources are released whenever they were opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
