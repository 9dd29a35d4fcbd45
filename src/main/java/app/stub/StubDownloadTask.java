/*
 * Worker thread that either finds a local apk or asks a server for an update apk for packageName.
 * On eng builds, run first searches a fake_server folder for an apk with a matching package name
 * and installs it. Otherwise run repeatedly builds a query URL from the package, the caller id,
 * the getEKIMEI value, the model and the MCC/MNC, and hands it to fetchDownloadInfo.
 * fetchDownloadInfo sends a GET, reads appId, resultCode, downloadURI and signature from the XML
 * reply and passes them to downloadApk. When downloadApk and verifyApkSignature both succeed, it
 * posts dispatch 8 to mainHandler.
 */
package app.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.samsung.android.app.watchmanagerstub.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import signin.ForegroundActivityHolder;
import signin.SaSessionHolder;
import debug.FakeServer;
import runnables.DispatchRunnable;
import text.Builders;

/**
 * Thread that keeps asking the server about packageName until it is interrupted, the network is
 * gone, running is cleared, or a download has completed. On eng builds a local apk can stand in
 * for the download.
 */
public final class StubDownloadTask extends StubDownloadThread {
  /**
   * Declared volatile so the run loop sees it as soon as it is cleared, whether that happens on
   * another thread or inside fetchDownloadInfo on token expiry.
   */
  public volatile boolean running;
  public final String logTag;

  /**
   * Given to requestToken when test mode sees result code 3015; it is built with kind 0 and this
   * task.
   */
  public final ChecksumUtil tokenExpiryCallback;

  /**
   * Holds the most recent URL queried by fetchDownloadInfo and is overwritten on each round.
   */
  public String downloadUrl;

  public StubDownloadTask(MainActivity mainActivity, Context context,
      UpdateHandler stubHandler, String type) {
    super(mainActivity, context, stubHandler, type);
    this.running = true;
    this.logTag = "JalveLia:".concat(StubDownloadTask.class.getSimpleName());
    this.tokenExpiryCallback = new ChecksumUtil(0, this);
  }

  /**
   * Runs one query round. A non-200 response does nothing and sends no status, so run simply
   * starts the next round.
   */
  public final void fetchDownloadInfo(String url) {
    HttpURLConnection connection = null;
    InputStream stream = null;
    BufferedInputStream bufferedInputStream;
    // Values stay empty when a tag is absent, so downloadApk never receives null.
    String xmlAppId = "";
    String xmlResultCode = "";
    String xmlDownloadUrl = "";

    try {
      downloadUrl = url;

      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      URL serverUrl = new URL(url);
      HttpURLConnection httpConn = (HttpURLConnection) serverUrl.openConnection();
      connection = httpConn;

      // Timeouts are in milliseconds: 20 s to connect and 30 s for each read.
      httpConn.setConnectTimeout(20000);
      httpConn.setReadTimeout(30000);
      httpConn.setUseCaches(false);

      // Test mode adds auth headers read from the SA_PREF_DATA preferences; a missing token or URL
      // is sent as an empty string.
      if (getTestMode().equalsIgnoreCase("1")) {
          SharedPreferences sharedPrefs = context.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE);
          String accessToken = sharedPrefs.getString("access_token", "");
          String authServerUrl = sharedPrefs.getString("auth_server_url", "");
          httpConn.setRequestProperty("x-vas-auth-appId", "YOUR_APP_ID");
          httpConn.setRequestProperty("x-vas-auth-token", accessToken);
          httpConn.setRequestProperty("x-vas-auth-url", authServerUrl);
      }

      // Asks the server to close the socket after this reply, since each round opens a new
      // connection.
      httpConn.setRequestProperty("Connection", "close");
      httpConn.setRequestMethod("GET");
      httpConn.connect();

      int responseCode = httpConn.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        bufferedInputStream = new BufferedInputStream(httpConn.getInputStream());
        stream = bufferedInputStream;
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(bufferedInputStream, null);
        int eventType = parser.getEventType();

        // isInterrupted leaves the interrupt flag set, so the loop in run still stops on it.
        if (!Thread.currentThread().isInterrupted()) {
          while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
              String tagName = parser.getName();

              // The tag name is checked before parser.next(), so a tag that does not match never
              // consumes the following event. If a tag appears more than once, the last value
              // wins.
              if (tagName.equals("appId") && parser.next() == XmlPullParser.TEXT) {
                xmlAppId = parser.getText();
                Log.i(logTag, "checkDonwload::appId : " + xmlAppId);
              }
              if (tagName.equals("resultCode") && parser.next() == XmlPullParser.TEXT) {
                xmlResultCode = parser.getText();
                Log.i(logTag, "StubDownload result : " + xmlResultCode);
              }
              if (tagName.equals("downloadURI") && parser.next() == XmlPullParser.TEXT) {
                xmlDownloadUrl = parser.getText();
                Log.i(TAG, "trimCDATA::");
                // Strips CDATA markers if they reach the text, e.g. "<![CDATA[ x.apk ]]>" becomes
                // "x.apk".
                xmlDownloadUrl = xmlDownloadUrl.replace("<![CDATA[", "").replace("]]>", "").trim();
                Log.i(logTag, "downloadURI : " + xmlDownloadUrl);
              }
              // This is the only tag matched without regard to case. Its value is stored with
              // apply, which writes to disk asynchronously.
              if (tagName.equalsIgnoreCase("signature") && parser.next() == XmlPullParser.TEXT) {
                String signatureValue = parser.getText();
                SharedPreferences sp = context.getSharedPreferences("signature", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("signature", signatureValue);
                editor.apply();
              }
            }
            eventType = parser.next();
          }
        }

        if (getTestMode().equalsIgnoreCase("1")) {
          // In test mode, this result code starts a token refresh and clears running, so run stops
          // after this round. The values just parsed still go to downloadApk below.
          if (xmlResultCode.equals("3015")) {
              Log.i(logTag, "Token data is expired !");
              ForegroundActivityHolder.activity = context;
              SaSessionHolder.deviceTokenHandler.requestToken(true, tokenExpiryCallback);
              running = false;
          }
        }

        // verifyApkSignature runs only when downloadApk returns true. Success posts dispatch 8 to
        // the main handler.
        if (downloadApk(xmlAppId, xmlResultCode, xmlDownloadUrl) && verifyApkSignature()) {
            mainHandler.post(new DispatchRunnable(8, this));
        }
      }
    } catch (XmlPullParserException e) {
        // Each exception type logs its own prefix, but all four send the same status 12. Other
        // exception types are not caught here and leave the method after the finally block.
        Log.e(logTag, "CheckDownload_XmlPullParserException - " + e.getMessage());
        e.printStackTrace();
        sendStatus(12, "UPDATE_DOWNLOAD_EXCEPTION");
    } catch (SocketException e) {
        Log.e(logTag, "CheckDownload_SocketException - " + e.getMessage());
        e.printStackTrace();
        sendStatus(12, "UPDATE_DOWNLOAD_EXCEPTION");
    } catch (UnknownHostException e) {
        Log.e(logTag, "CheckDownload_UnknownHostException - " + e.getMessage());
        e.printStackTrace();
        sendStatus(12, "UPDATE_DOWNLOAD_EXCEPTION");
    } catch (IOException e) {
        Log.e(logTag, "CheckDownload_IOException - " + e.getMessage());
        e.printStackTrace();
        sendStatus(12, "UPDATE_DOWNLOAD_EXCEPTION");
    } finally {
        if (connection != null) {
            connection.disconnect();
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
  }

  @Override
  public final void run() {
    File apkFile = null;
    Context ctx = context;
    String pkgName = packageName;

    Log.i(FakeServer.TAG, " haveFakeServerFolder");

    // On eng builds a local apk in "fake_server" replaces the server download
    if (Build.TYPE.equalsIgnoreCase("eng")) {
        Log.i(FakeServer.TAG, " haveFakeServerFolder - eng bin");
        File fakeDir = new File(Builders.appendToString(
                new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()),
                File.separator, "fake_server"));
        String[] fileNames;
        // list() can return null, for example when the directory cannot be read; a null or empty
        // listing skips the scan.
        if (fakeDir.exists() && (fileNames = fakeDir.list()) != null && fileNames.length > 0) {
            for (String fileName : fileNames) {
                if (fileName.endsWith(".apk")) {
                    String apkPath = Builders.appendToString(
                            new StringBuilder().append(fakeDir.getAbsolutePath()), File.separator, fileName);
                    PackageManager pm = ctx.getPackageManager();
                    // An archive the PackageManager cannot parse gives no PackageInfo and an empty
                    // package name, so it never matches.
                    PackageInfo pi = pm != null ? pm.getPackageArchiveInfo(apkPath, 0) : null;
                    String pkg = pi != null ? pi.packageName : "";
                    Log.i(FakeServer.TAG, " haveFakeServerFolder - apkPath:" + apkPath + " packageName:" + pkg);
                    // The first .apk whose package equals packageName is used, and the remaining
                    // files are not checked.
                    if (pkg != null && pkg.equals(pkgName)) {
                        apkFile = new File(apkPath);
                        break;
                    }
                }
            }
        }
        if (apkFile == null) {
            Log.i(FakeServer.TAG, " haveFakeServerFolder - nothing found");
        }
    }

    if (apkFile != null) {
        Log.i(logTag, "have fake server file");
        installStubApk(apkFile);
    } else {
        Log.i(logTag, "run()");
        // Each pass sends a new request immediately, with no pause between rounds. A completed
        // download sets cancelled, so no further round deletes the file the install reads.
        while (!Thread.interrupted() && running && !cancelled) {
            String deviceModel = Build.MODEL;
            // Only the first occurrence of the prefix is removed from the model name.
            if (deviceModel.contains("SAMSUNG-")) {
                deviceModel = deviceModel.replaceFirst("SAMSUNG-", "");
            }
            // Checked at the start of every round, so losing the network ends the loop instead of
            // sending requests.
            if (isNetworkDisabled()) break;
            String url = "https://stub.appstore.example/stub/stubDownload.as?appId=" + packageName;
            Log.i(TAG, "getCallerId: com.samsung.android.app.watchmanagerstub");
            url += "&callerId=" + "com.samsung.android.app.watchmanagerstub";
            url += "&encImei=" + getEKIMEI();
            // Only the model is URI-encoded, since model names can contain spaces; the other
            // values are appended as they are.
            url += "&deviceId=" + Uri.encode(deviceModel);
            // makeDownloadUrl completes the URL using the current getMCC and getMNC values.
            url = makeDownloadUrl(url, getMCC(), getMNC());
            Log.i(logTag, "downloadURL::" + url);
            fetchDownloadInfo(url);
        }
    }
  }
}
