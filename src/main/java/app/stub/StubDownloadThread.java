/*
 * Downloads, checks and installs a companion APK on a worker thread, reporting every outcome to a
 * caller-supplied Handler. The constructor maps a type keyword to a package name, records that
 * package's installed versionCode and fixes a private file for the download. runDownload builds a
 * query URL from device data, parses the XML reply for a download URI and reports the file size
 * through getAppSize. Around that, downloadApk streams the file into the private path,
 * verifyApkSignature compares the APK's first signing certificate with a saved value, and
 * installStubApk passes the file to the installer. Results reach callers mainly as Bundle messages
 * tagged by MESSAGE_CMD and built in sendStatus, not as return values.
 */
package app.stub;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import signin.SignInChecker;
import apk.SignatureVerifier;
import app.jalvelia.StyleHolder;
import config.CscInfo;
import installer.PackageInstallerHelper;
import util.StringUtil;

/**
 * Abstract Thread subclass whose state fields are public, so subclasses and the install callback
 * can read packageName, cancelled and paths directly.
 */
public abstract class StubDownloadThread
extends Thread {
    public static final String TAG = "JalveLia:".concat(StubDownloadThread.class.getSimpleName());
    private static final String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    /**
     * The value is spelled differently from the constant's name; downloadApk passes the same
     * literal, and sendStatus matches on the value, so both spellings must stay identical.
     */
    private static final String DOWNLOAD_RATIO = "DOWNLOA_RATIO";
    private static final String SEND_APPSIZE = "SEND_APPSIZE";
    private static final String CHECK_SERVER_PROGRESSDIALOG = "CHECK_SERVER_PROGRESSDIALOG";
    private static final String UPDATE_DOWNLOAD_EXCEPTION = "UPDATE_DOWNLOAD_EXCEPTION";
    /**
     * Left empty when the constructor's type keyword is not one of the four it recognises.
     */
    public String packageName;
    public final Activity context;
    public String packageVersion;
    /**
     * Polled once per chunk by the download loop; downloadApk also sets it to true after a
     * finished download.
     */
    public boolean cancelled;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread running the
     * constructor, not to this worker thread.
     */
    public final Handler mainHandler;
    public final Context appContext;
    /**
     * Receives every status, ratio, size and exception message this class sends.
     */
    public final Handler handler;
    /**
     * Holds the download target's bare file name, its File and its absolute path.
     */
    public final StyleHolder paths;

    /**
     * Resolves packageName from type, stores the installed versionCode as a string in
     * packageVersion, and places the download target in the app's files directory as a hidden file
     * named "." plus the package name.
     */
    public StubDownloadThread(Activity context, Context appContext, UpdateHandler handler, String type) {
        this.packageVersion = null;
        this.cancelled = false;
        this.mainHandler = new Handler();
        Log.i(TAG, "StubThread::" + type);
        this.appContext = appContext;
        this.handler = handler;
        this.context = context;
        this.packageName = "";
        if (type.equals("self")) {
            this.packageName = "com.samsung.android.app.watchmanagerstub";
        } else if (type.equals("watchmanager")) {
            this.packageName = "com.samsung.android.app.watchmanager";
        } else if (type.equals("watchmanager2")) {
            this.packageName = "com.samsung.android.app.watchmanager2";
        } else if (type.equals("wms")) {
            this.packageName = "com.samsung.android.wms";
        }
        Log.i(TAG, "current PackageName = " + this.packageName);
        String string = this.packageName;
        PackageManager packageManager = appContext.getPackageManager();
        // Default reported when the package is missing, the lookup throws, or the lookup yields an
        // empty string.
        String value = "0";
        // Breaking out of this labelled block skips the assignment below, so a not-found or
        // failing lookup keeps value at "0".
        lookup: {
            if (packageManager != null) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(string, PackageManager.GET_META_DATA);
                    // The name is compared again before reading the version; for example an
                    // installed versionCode of 123 turns string into "123".
                    if (applicationInfo != null && applicationInfo.packageName.equals(string)) {
                        string = "" + packageManager.getPackageInfo(string, PackageManager.GET_PERMISSIONS).versionCode;
                    } else {
                        string = "";
                    }
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    Log.i(TAG, "Package Name Not Found : " + string);
                    break lookup;
                } catch (Exception exception) {
                    Log.e(TAG, "Package Name Not Found : " + string + " / Exception = " + exception);
                    break lookup;
                } catch (Error error) {
                    Log.i(TAG, "PackageVersion : ".concat("0"));
                    throw error;
                }
            } else {
                string = "";
            }
            // An empty string, from a null PackageManager or a name mismatch, keeps the "0"
            // default.
            if (string != null && !string.equals("")) {
                value = string;
            }
        }
        Log.i(TAG, "PackageVersion : ".concat(value));
        this.packageVersion = value;
        String fileName = "." + this.packageName;
        StyleHolder styleHolder = new StyleHolder();
        styleHolder.fileName = fileName;
        this.paths = styleHolder;
        // Creates the files directory first so the path built below points into an existing
        // directory.
        String path = appContext.getFilesDir().getAbsolutePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // getFileStreamPath resolves the name inside the same files directory that openFileOutput
        // writes to in downloadApk, so paths.file and that output stream refer to the same file.
        path = appContext.getFileStreamPath(fileName).getAbsolutePath();
        file = new File(path);
        this.paths.file = file;
        this.paths.filePath = file.getAbsolutePath();
    }

    /**
     * Returns the first three characters of the sales-code file; for example a file starting "ABC"
     * yields "ABC". If that gives nothing it asks CscInfo, and if that is also null or empty it
     * returns "DBT".
     */
    public static String getCSC() {
        Log.i(TAG, "getCSC");
        File file = new File("/system/csc/sales_code.dat");
        boolean exists = false;
        try {
            exists = file.exists();
            if (!exists) {
                Log.e(TAG, "CSC is not exist");
            }
        } catch (Exception exception) {
        }
        String salesCode;
        if (exists) {
            String version = getCSCVersion();
            if (version != null && !version.equals("")) {
                if (!version.equalsIgnoreCase("FAIL")) {
                    // getCSCVersion decodes the whole 20-byte buffer, trailing zero bytes
                    // included, so even a short file produces a string long enough for this
                    // three-character cut.
                    salesCode = version.substring(0, 3);
                } else {
                    Log.e(TAG, "getCSC::getCSCVersion::Fail to read CSC Version");
                    salesCode = "";
                }
            } else {
                Log.e(TAG, "getCSC::getCSCVersion::value is null");
                salesCode = "";
            }
        } else {
            salesCode = "";
        }
        // Reached with an empty code when the file is absent, unreadable or reads as empty.
        if (TextUtils.isEmpty(salesCode)) {
            salesCode = CscInfo.getInstance().getSalesCode();
        }
        return salesCode == null || salesCode.equals("") ? "DBT" : salesCode;
    }

    /**
     * Reads at most 20 bytes in a single read. Returns null when the path is not a regular file or
     * opening or reading throws, and "FAIL" when the read returns no bytes.
     */
    private static String getCSCVersion() {
        Log.i(TAG, "getCSCVersion");
        File file = new File("/system/csc/sales_code.dat");
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[20];
        FileInputStream fileInputStream = null;
        String version = null;
        try {
            fileInputStream = new FileInputStream(file);
            if (fileInputStream.read(buffer) > 0) {
                version = new String(buffer, StandardCharsets.UTF_8);
            } else {
                version = "FAIL";
            }
        } catch (FileNotFoundException fileNotFoundException) {
        } catch (IOException iOException) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
        return version;
    }

    /**
     * Returns "1" only when both marker files exist on external storage; a missing file or a
     * thrown exception leaves "0".
     */
    public static String getTestMode() {
        String mode = "0";
        File testFile = new File("/sdcard/go_to_andromeda.test");
        File gearWorldFile = new File("/sdcard/go_to_gearworld");
        try {
            boolean exists = testFile.exists();
            boolean gearWorldExists = gearWorldFile.exists();
            Log.i(TAG, "result = " + exists + " resultGearWorld =" + gearWorldExists);
            if (exists && gearWorldExists) {
                mode = "1";
            }
        } catch (Exception exception) {
        }
        return mode;
    }

    /**
     * Reads the saved signature, builds a string from the downloaded APK's first certificate and
     * returns true only on an exact string match. Any exception, a missing archive or a missing
     * certificate returns false.
     */
    public final boolean verifyApkSignature() {
        Log.i(TAG, "checkApkSignature::");
        Context context = this.appContext;
        String savedSignature = context.getSharedPreferences("signature", Context.MODE_PRIVATE).getString("signature", "");
        String tag = "JalveLia:".concat(SignatureVerifier.class.getSimpleName());
        File apkFile = (File) this.paths.file;
        WatchManagerUtils.clearPreferences(context, "signature");
        String apkPath = apkFile.getAbsolutePath();
        try {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            byte[] certificateBytes;
            if (packageArchiveInfo != null) {
                // Only the first signer is used; further signatures in the array are ignored.
                certificateBytes = packageArchiveInfo.signatures[0].toByteArray();
            } else {
                certificateBytes = null;
            }
            if (certificateBytes == null) {
                return false;
            }
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificateBytes));
            if (certificate == null) {
                return false;
            }
            byte[] signature = certificate.getSignature();
            StringBuffer stringBuffer = new StringBuffer();
            // Each signed byte is appended in decimal with no separator; for example bytes 48,
            // -126, 5 become "48-1265".
            for (byte b : signature) {
                stringBuffer.append(b);
            }
            String apkSignature = stringBuffer.toString();
            Log.i(tag, "apk file's signature : " + apkSignature);
            Log.i(tag, "downloadcheck signature : " + savedSignature);
            if (savedSignature.equals(apkSignature)) {
                Log.i(tag, "signature same..");
                return true;
            }
        } catch (CertificateException certificateException) {
            certificateException.printStackTrace();
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        Log.i(tag, "signature different..");
        return false;
    }

    /**
     * Proceeds only when appId equals packageName, resultCode is "1" and the URI is non-empty.
     * Result codes "2005" and "2006" instead send status 16. Returns true only when the server
     * answers HTTP 200 and the stream is read to its end.
     */
    public final boolean downloadApk(String appId, String resultCode, String downloadUri) throws IOException {
        Log.i(TAG, "downloadApk()");
        if (appId.equals(this.packageName) && resultCode.equals("1") && !downloadUri.equals("")) {
            Log.i(TAG, "downloadFile()");
            StyleHolder styleHolder = this.paths;
            File file = (File) styleHolder.file;
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUri).openConnection();
            if (connection != null) {
                Log.i(TAG, "HttpConnection Started - PropertieAdded(Connection-c)");
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Connection", "close");
                connection.setRequestMethod("GET");
                // The file is opened for appending below, so an old copy is deleted first; if
                // deletion fails the download aborts with an IOException.
                if (file.exists()) {
                    Log.i(TAG, "file is exists !");
                    if (!file.delete()) {
                        Log.e(TAG, "Failed to delete the file.");
                        throw new IOException("Failed to delete the file.");
                    }
                }
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.i(TAG, "HttpConnection Response Code : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "HttpConnection : Connection Succeed");
                    int contentLength = connection.getContentLength();
                    // After the deletion above the length is 0, so total equals contentLength;
                    // with 2048 bytes declared, ratio 50 is sent after 1024 bytes.
                    long downloaded = file.length();
                    long total = contentLength + downloaded;
                    InputStream inputStream = connection.getInputStream();
                    String fileName = (String) styleHolder.fileName;
                    // MODE_APPEND on the same name that the constructor resolved, so the bytes
                    // land in paths.file.
                    FileOutputStream outputStream = this.appContext.openFileOutput(fileName, Context.MODE_APPEND);
                    byte[] buffer = new byte[1024];
                    this.sendStatus(0, "DOWNLOAD_STATUS");
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // Checked after every read; on cancel it closes both streams, disconnects,
                        // sends status 6 and returns false, leaving the partial file on disk.
                        if (this.cancelled) {
                            Log.e(TAG, "Cancel Download");
                            outputStream.close();
                            inputStream.close();
                            connection.disconnect();
                            this.sendStatus(6, "DOWNLOAD_STATUS");
                            return false;
                        }
                        outputStream.write(buffer, 0, read);
                        downloaded += read;
                        // getContentLength returns -1 when the length is unknown, in which case no
                        // ratio messages are sent.
                        if (contentLength > 0) {
                            // The 100L factor makes the product a long, so large files do not
                            // overflow an int before the division.
                            this.sendStatus((int) (100L * downloaded / total), "DOWNLOA_RATIO");
                        }
                    }
                    outputStream.close();
                    inputStream.close();
                    Log.e(TAG, "Download complete.");
                    this.sendStatus(1, "DOWNLOAD_STATUS");
                    // After this, a later downloadApk call on this instance stops at its first
                    // chunk with status 6.
                    this.cancelled = true;
                } else {
                    System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                }
                connection.disconnect();
                return responseCode == HttpURLConnection.HTTP_OK;
            }
            Log.i(TAG, "downloadApk() httpconn is null");
        } else if (resultCode.equals("2005") || resultCode.equals("2006")) {
            this.sendStatus(16, "DOWNLOAD_STATUS");
        }
        return false;
    }

    /**
     * Sends the server-declared length as "appsize" under SEND_APPSIZE. A non-200 reply sends
     * nothing, and an unknown length is sent as -1.
     */
    public final void getAppSize(String downloadUri) throws IOException {
        Log.i(TAG, "getAppSize::");
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUri).openConnection();
        if (connection != null) {
            Log.i(TAG, "getAppSize:: Propertie Added -Connection C");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long appSize = connection.getContentLength();
                Log.i(TAG, "getAppSize()::appSize = " + appSize);
                Bundle bundle = new Bundle();
                bundle.putInt("appsize", (int) appSize);
                bundle.putString("MESSAGE_CMD", SEND_APPSIZE);
                Message message = new Message();
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
            connection.disconnect();
        } else {
            Log.i(TAG, "getAppSize:: httpConn is null ");
        }
    }

    /**
     * Builds a string by writing each of the 12 table bytes as two lowercase hex digits, then
     * Base64-encodes it. The TelephonyManager is only checked for null; when it is null the empty
     * string is encoded, giving "".
     */
    public final String getEKIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService("phone");
        StringBuffer stringBuffer = new StringBuffer();
        if (telephonyManager != null) {
            try {
                byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2};
                for (int i = 0; i < 12; i++) {
                    // High nibble then low nibble, so every byte gives exactly two digits; for
                    // example 0x1A gives "1a".
                    stringBuffer.append(Integer.toString((bytes[i] & 0xF0) >> 4, 16));
                    stringBuffer.append(Integer.toString(bytes[i] & 0xF, 16));
                }
            } catch (Exception exception) {
            }
        }
        // Base64.DEFAULT appends a line break, which trim removes before the value goes into a
        // URL.
        return Base64.encodeToString(stringBuffer.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
    }

    /**
     * Returns the first three characters of the SIM operator string, which holds MCC then MNC; for
     * example "310260" gives "310". Returns "000" without a TelephonyManager and "" when the
     * operator string is null or empty.
     */
    public final String getMCC() {
        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getApplicationContext().getSystemService("phone");
        if (telephonyManager == null) {
            return "000";
        }
        String simOperator = telephonyManager.getSimOperator();
        int phoneType = telephonyManager.getPhoneType();
        String mcc = "";
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            String phoneSimOperator = telephonyManager.getSimOperator();
            if (phoneSimOperator != null && phoneSimOperator.length() != 0) {
                mcc = phoneSimOperator.substring(0, 3);
            }
        } else if (simOperator != null && simOperator.length() != 0) {
            mcc = simOperator.substring(0, 3);
        }
        return mcc;
    }

    /**
     * Returns everything after the first three characters of the SIM operator string; for example
     * "310260" gives "260". Returns "00" when there is no manager or no operator string.
     */
    public final String getMNC() {
        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService("phone");
        if (telephonyManager == null) {
            return "00";
        }
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() != 0) {
            return simOperator.substring(3);
        }
        return "00";
    }

    /**
     * Sends status 2 before starting the install; InstallCallback receives code 2 and this thread.
     * A SecurityException or any other exception thrown while starting the install sends status 8.
     */
    public final void installStubApk(File file) {
        try {
            this.sendStatus(2, DOWNLOAD_STATUS);
            PackageInstallerHelper packageInstallerHelper = new PackageInstallerHelper(this.appContext);
            packageInstallerHelper.listener = new InstallCallback(2, this);
            packageInstallerHelper.installApk(this.packageName, file);
        }
        catch (SecurityException securityException) {
            securityException.printStackTrace();
            this.sendStatus(8, DOWNLOAD_STATUS);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            this.sendStatus(8, DOWNLOAD_STATUS);
        }
    }

    /**
     * Returns false when either Wi-Fi or mobile data is connected. Otherwise it logs, sends status
     * 7 and returns true, so callers only need to stop.
     */
    public final boolean isNetworkDisabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext.getApplicationContext().getSystemService("connectivity");
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected() || mobileInfo != null && mobileInfo.isConnected()) {
            return false;
        }
        Log.e(TAG, "Connection failed");
        this.sendStatus(7, "DOWNLOAD_STATUS");
        return true;
    }

    /**
     * Ignores replies for other packages. Code "2" queries the server for a download URI; "0"
     * sends status 13, "1" sends 4, "2005" and "2006" send 16, and any other code sends nothing.
     */
    public final void runDownload(String appId, String resultCode) {
        Log.i(TAG, "runDownload::");
        String currentPackage = this.packageName;
        if (!appId.equals(currentPackage)) {
            Log.e(TAG, "runDownload::return!!");
            return;
        }
        int status;
        if (resultCode.equals("2")) {
            Log.i(TAG, "runDownload::code == 2");
            String model = Build.MODEL;
            // Drops the first occurrence of the literal prefix so the model name is sent without
            // it.
            if (model.contains("SAMSUNG-")) {
                model = model.replaceFirst("SAMSUNG-", "");
            }
            // Status 7 has already been sent by the check, so returning is enough here.
            if (this.isNetworkDisabled()) {
                return;
            }
            String url = "https://vas.store.example/stub/stubDownload.as?appId=" + currentPackage;
            url = url + "&encImei=" + this.getEKIMEI();
            url = url + "&deviceId=" + Uri.encode(model);
            // In test mode the MCC is sent as "000" instead of the SIM value; the MNC is always
            // the SIM value.
            url = (getTestMode().equals("1") ? StringUtil.concat(url, "&mcc=000") : url + "&mcc=" + this.getMCC()) + "&mnc=" + this.getMNC();
            url = url + "&csc=" + getCSC();
            url = url + "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
            url = url + "&pd=" + getTestMode();
            Log.i(TAG, "checkSize::");
            boolean found = false;
            BufferedInputStream stream = null;
            HttpURLConnection connection = null;
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Connection", "close");
                connection.setRequestMethod("GET");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = new BufferedInputStream(connection.getInputStream());
                    parser.setInput(stream, null);
                    int eventType = parser.getEventType();
                    String downloadUri = "";
                    // The name checks inside call parser.next() to reach the text, and the loop's
                    // own next() then continues from that position, so each tag's text is read
                    // once.
                    for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            if (name.equals("appId") && parser.next() == XmlPullParser.TEXT) {
                                Log.i(TAG, "checkSIze::appId : " + parser.getText());
                            }
                            if (name.equals("resultCode") && parser.next() == XmlPullParser.TEXT) {
                                Log.i(TAG, "StubDownload result : " + parser.getText());
                            }
                            if (name.equals("downloadURI") && parser.next() == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                Log.i(TAG, "trimCDATA::");
                                // Removes CDATA markers if the parser returns them as literal
                                // text, then trims surrounding whitespace.
                                downloadUri = text.replace("<![CDATA[", "").replace("]]>", "").trim();
                                Log.i(TAG, "downloadURI : " + downloadUri);
                            }
                        }
                        // The URI collected so far is used when its end tag is reached; found is
                        // set only after getAppSize returns, so an IOException thrown inside
                        // getAppSize reaches the catches below with found still false.
                        if (eventType == XmlPullParser.END_TAG && parser.getName().equals("downloadURI")) {
                            this.getAppSize(downloadUri);
                            found = true;
                        }
                    }
                }
            }
            catch (XmlPullParserException xmlPullParserException) {
                Log.e(TAG, "CheckSize_XmlPullParserException - " + xmlPullParserException.getMessage());
                xmlPullParserException.printStackTrace();
                this.handleDownloadException();
            }
            catch (SocketException socketException) {
                Log.e(TAG, "CheckSize_SocketException - " + socketException.getMessage());
                socketException.printStackTrace();
                this.handleDownloadException();
            }
            catch (UnknownHostException unknownHostException) {
                Log.e(TAG, "CheckSize_UnknownHostException - " + unknownHostException.getMessage());
                unknownHostException.printStackTrace();
                this.handleDownloadException();
            }
            catch (IOException iOException) {
                Log.e(TAG, "CheckSize_IOException - " + iOException.getMessage());
                iOException.printStackTrace();
                this.handleDownloadException();
            }
            finally {
                // Runs on every path, including after a caught exception, so the connection and
                // stream are released before status is decided.
                if (connection != null) {
                    connection.disconnect();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "end StubDownload : " + found);
            // A caught exception has already sent UPDATE_DOWNLOAD_EXCEPTION, and because found
            // stays false, status 5 is also sent afterwards.
            if (found) {
                return;
            }
            // Status 5 means no downloadURI end tag was reached, whether from a non-200 reply, a
            // reply without the tag, or an exception.
            status = 5;
        } else {
            if (resultCode.equals("0")) {
                this.sendStatus(13, "DOWNLOAD_STATUS");
                return;
            }
            if (resultCode.equals("1")) {
                this.sendStatus(4, "DOWNLOAD_STATUS");
                return;
            }
            if (!resultCode.equals("2005") && !resultCode.equals("2006")) {
                return;
            }
            status = 16;
        }
        this.sendStatus(status, "DOWNLOAD_STATUS");
    }

    /**
     * Sends only the command with no value; the receiver decides what to show.
     */
    public final void showServerProgressDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_CMD", CHECK_SERVER_PROGRESSDIALOG);
        Message message = new Message();
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * The value is stored under a key equal to the command only for the three known commands; any
     * other command arrives with just MESSAGE_CMD.
     */
    public final void sendStatus(int value, String command) {
        Handler handler = this.handler;
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_CMD", command);
        if (command.equals(DOWNLOAD_STATUS)) {
            bundle.putInt(DOWNLOAD_STATUS, value);
        } else if (command.equals(DOWNLOAD_RATIO)) {
            bundle.putInt(DOWNLOAD_RATIO, value);
        } else if (command.equals(UPDATE_DOWNLOAD_EXCEPTION)) {
            bundle.putInt(UPDATE_DOWNLOAD_EXCEPTION, value);
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Code 11 under UPDATE_DOWNLOAD_EXCEPTION is the shared signal for network and parse failures
     * in runDownload.
     */
    public final void handleDownloadException() {
        this.sendStatus(11, "UPDATE_DOWNLOAD_EXCEPTION");
    }

    /**
     * Appends MCC, MNC, CSC, SDK level, system id, country code, ABI width, extuk and the
     * test-mode flag to baseUrl, which must already hold a query string because the first
     * parameter starts with "&".
     */
    public final String makeDownloadUrl(String baseUrl, String mcc, String mnc) {
        String url = (getTestMode().equals("1") ? StringUtil.concat(baseUrl, "&mcc=000") : baseUrl + "&mcc=" + mcc) + "&mnc=" + mnc;
        url = url + "&csc=" + getCSC();
        url = url + "&sdkVer=" + String.valueOf(Build.VERSION.SDK_INT);
        // Wall-clock time minus time since boot gives the boot moment in milliseconds; for example
        // 5,000,000 minus 3,600,000 gives 1,400,000. It is computed separately for the log and for
        // the URL, so the two values can differ slightly.
        Log.i(TAG, "getSystemId: " + String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        url = url + "&systemId=" + String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        StringBuilder builder = new StringBuilder().append(url).append("&cc=");
        Context context = this.appContext;
        String countryCode;
        // Signed in with a stored code sends that code, signed in without one sends "FAIL", and
        // not signed in sends "NONE".
        if (SignInChecker.isSignedIn(context)) {
            countryCode = context.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE).getString("cc", "");
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "FAIL";
            }
        } else {
            countryCode = "NONE";
        }
        url = builder.append(countryCode).toString();
        // Prefers "64" when any 64-bit ABI is listed, then "32", and "ex" when both lists are
        // empty.
        url = url + "&abiType=" + (Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "64"
                : Build.SUPPORTED_32_BIT_ABIS.length > 0 ? "32" : "ex");
        StringBuilder extukBuilder = new StringBuilder().append(url).append("&extuk=");
        // Falls back to the Secure android_id setting when no extuk value has been saved.
        String extuk = context.getSharedPreferences("extuk", Context.MODE_PRIVATE).getString("value_extuk", "");
        if (TextUtils.isEmpty(extuk)) {
            Log.i(TAG, "Extuk is Empty:");
            extuk = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        Log.i(TAG, "getExtuk: " + extuk);
        return extukBuilder.append(extuk).toString() + "&pd=" + getTestMode();
    }

}
