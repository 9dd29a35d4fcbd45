/*
 * Sends one sell-out registration request over HTTPS and supplies the NetAction hooks for this
 * endpoint. getAuthorization derives an id from the serial number in the request JSON and hashes
 * it together with the API path and body. It returns a header value made of consumer_id, an
 * optional access_token, a signature and auth_type. saveAccessToken writes a returned token into
 * the DeviceVO shared through the request, so a later action built on the same request signs with
 * it. parseErrorResponse only logs the XML error, while parseHeartbeatResponse stores the
 * heartbeat URL and next due time in preferences scoped to the Bluetooth address.
 */
package app.sellout.register;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.StringHelper;

public final class RegisterDeviceAction extends NetAction {

    public static final String TAG = "JalveLiaBuds:".concat(RegisterDeviceAction.class.getSimpleName());
    public final String apiPath;
    public final Context context;

    public RegisterDeviceAction(String serverUrl, String apiPath, String method, RegisterRequest request, Context context) {
        // The parent gets serverUrl and apiPath combined; apiPath is also kept alone because
        // the content signature starts with it.
        super(StringHelper.combine(serverUrl, apiPath), method, request);
        this.apiPath = apiPath;
        this.context = context;
    }

    /**
     * The serial is read from the request's "deviceVO" JSON entry, not from the DeviceVO field, so
     * it must have been put there first. The value is built in three layers: an id string, a
     * client signature and a final digest.
     */
    @Override
    public final String getAuthorization() {
        String serialNumber = null;
        try {
            // A missing deviceVO or serialNumber entry throws here, serialNumber stays null, and
            // the empty check below returns null.
            serialNumber = this.request.getJSONObject("deviceVO").getString("serialNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }
        // "TWID:" is five characters, so this rejects exactly that prefix followed by six more
        // characters.
        if (serialNumber.startsWith("TWID:") && serialNumber.length() == 11) {
            Log.i(TAG, "id is invalid " + serialNumber);
            return null;
        }
        // First layer: a fixed prefix, the serial, a colon, then convertedId appended further
        // down.
        StringBuilder sb = new StringBuilder("APP_ID_PLACEHOLDER:APP_SECRET_PLACEHOLDER:").append(serialNumber).append(':');
        String convertedId = "";
        if (serialNumber != null) {
            int length = serialNumber.length();
            byte[] bytes = serialNumber.getBytes(Charset.defaultCharset());
            long sum = 0L;
            long mirroredSum = 0L;
            // Weighted sums over the serial's bytes, the second one also multiplied by the mirrored byte
            for (int i = 0; i < length - 1; i++) {
                // The loop stops at length - 2, so the last byte only enters as the mirror of
                // index 0, and WEIGHTS needs at least length - 1 entries. Example for "AB1": sum =
                // 65*W0 + 66*W1 and mirroredSum = 65*49*W0 + 66*66*W1.
                long value = bytes[i];
                long weight = PackageConstants.WEIGHTS[i];
                sum = value * weight + sum;
                mirroredSum = value * bytes[length - 1 - i] * weight + mirroredSum;
            }
            // The decimal strings are joined with no separator; for example, sum 120 and
            // mirroredSum 4500 give "1204500".
            String checksum = String.valueOf(sum) + String.valueOf(mirroredSum);
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.reset();
                String salted = "APP_ID_PLACEHOLDER" + checksum + serialNumber;
                byte[] hash = digest.digest(salted.getBytes(Charset.defaultCharset()));
                StringBuffer buffer = new StringBuffer();
                // Four hex digits come from single nibbles: the high nibble of byte 0, the low and
                // high nibbles of byte 2, and the high nibble of byte 3. The shift binds tighter
                // than the mask, and the mask drops the sign bits. For example, byte 0xA7 is -89,
                // -89 >> 4 = -6, and -6 & 0xf = 10, written "a".
                buffer.append(Integer.toHexString(hash[0] >> 4 & 0xf));
                buffer.append(Integer.toHexString(hash[2] & 0xf));
                buffer.append(Integer.toHexString(hash[2] >> 4 & 0xf));
                buffer.append(Integer.toHexString(hash[3] >> 4 & 0xf));
                // KeyedHash gets the serial's bytes and a key made of the serial's last two
                // characters plus salted from index 2 on. A one-character serial makes
                // substring(length - 2) throw.
                buffer.append(KeyedHash.compute(serialNumber.getBytes(Charset.defaultCharset()),
                        serialNumber.substring(length - 2) + salted.substring(2)));
                // Shuffle the characters of the second half into the first half, three rounds
                int bufferLength = buffer.length();
                int odd = bufferLength % 2;
                int half = bufferLength / 2 + odd;
                // Each step lifts buffer[from] to index to and shifts the characters in between
                // one place right, so the length never changes. In one round on "abcd" (half 2),
                // from 2 moves 'c' to index 1 giving "acbd", then from 3 moves 'd' to index 0
                // giving "dacb".
                for (int round = 0; round < 3; round++) {
                    for (int from = half; from < bufferLength; from++) {
                        char moved = buffer.charAt(from);
                        int to = bufferLength - from - 1 + odd;
                        for (int k = from; k > to; k--) {
                            buffer.setCharAt(k, buffer.charAt(k - 1));
                        }
                        buffer.setCharAt(to, moved);
                    }
                }
                convertedId = buffer.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.i(PackageConstants.LOG_TAG, "convert fail : " + serialNumber);
                convertedId = "";
            }
        } else {
            Log.i(PackageConstants.LOG_TAG, "null ID");
        }
        sb.append(convertedId);
        // The second layer's input is the JSON text of the whole request, so any field in it
        // changes the signature.
        String content = apiPath + ":" + this.request.toString();
        StringBuilder clientSignature = new StringBuilder();
        // The client signature is Base64 of the first layer's digest and a colon, then the token
        // and a colon if one is held, then Base64 of the content's digest.
        clientSignature.append(new String(Base64.encode(PackageConstants.digest(sb.toString()), Base64.NO_WRAP), Charset.defaultCharset())).append(":");
        DeviceVO vo = ((RegisterRequest) this.request).device;
        if (!TextUtils.isEmpty(vo.mToken)) {
            clientSignature.append(vo.mToken).append(":");
        }
        clientSignature.append(new String(Base64.encode(PackageConstants.digest(content), Base64.NO_WRAP), Charset.defaultCharset()));
        StringBuilder authorization = new StringBuilder("consumer_id=\"").append(serialNumber);
        if (!TextUtils.isEmpty(vo.mToken)) {
            authorization.append("\",access_token=\"").append(vo.mToken);
        }
        // Final form: consumer_id="<serial>",access_token="<token>",signature="<Base64 digest of
        // the client signature>",auth_type="sha-256_v2". The access_token pair appears only when a
        // token is held.
        return StringHelper.appendAndBuild(authorization.append("\",signature=\""),
                new String(Base64.encode(PackageConstants.digest(clientSignature.toString()), Base64.NO_WRAP), Charset.defaultCharset()),
                "\",auth_type=\"sha-256_v2\"");
    }

    /**
     * Reading stops at the first closing errorVO tag, which logs the collected values. If the
     * document ends first, the format warning is logged instead. Nothing is stored.
     */
    @Override
    public final void parseErrorResponse(int responseCode, HttpsURLConnection connection) throws IOException, XmlPullParserException {
        Log.i(TAG, "ResponseCode : " + responseCode);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(connection.getErrorStream(), "UTF-8");
        String errorMessage = "";
        String errorCode = "";
        // -1 marks a body without retryPeriod. A non-numeric value makes parseLong throw
        // NumberFormatException out of this method.
        long errorRetryPeriod = -1;
        for (int xpEventType = xmlPullParser.getEventType(); xpEventType != XmlPullParser.END_DOCUMENT; xpEventType = xmlPullParser.next()) {
            switch (xpEventType) {
                case XmlPullParser.START_TAG: {
                    String name = xmlPullParser.getName();
                    if ("code".equals(name)) {
                        errorCode = xmlPullParser.nextText();
                    }
                    if ("message".equals(name)) {
                        errorMessage = xmlPullParser.nextText();
                    }
                    if ("retryPeriod".equals(name)) {
                        errorRetryPeriod = Long.parseLong(xmlPullParser.nextText());
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if ("errorVO".equals(xmlPullParser.getName())) {
                        Log.i(TAG, "code : " + errorCode + ", message : " + errorMessage + ", retryPeriod : " + errorRetryPeriod);
                        return;
                    }
                    break;
                }
            }
        }
        Log.i(TAG, "Wrong Error Format");
    }

    @Override
    public final boolean saveAccessToken(HttpsURLConnection connection) {
        // A missing or empty header returns false and leaves the held token unchanged. Otherwise
        // the token lands on the DeviceVO shared through the request, so the next attempt's
        // getAuthorization sends it.
        String token = connection.getHeaderField("access_token");
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        ((RegisterRequest) this.request).device.mToken = token;
        return true;
    }

    /**
     * Reads cycle and serviceURL from the response XML, then stores both under preferences keyed
     * by the accessory's Bluetooth address.
     */
    @Override
    public final void parseHeartbeatResponse(HttpsURLConnection httpsURLConnection) throws IOException, XmlPullParserException {
        Log.i(TAG, "Receive result: success in NetActionRegisterDevice");
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(httpsURLConnection.getInputStream(), "UTF-8");
        String cycle = "";
        String serviceURL = "";
        try {
            for (int xpEventType = xmlPullParser.getEventType(); xpEventType != XmlPullParser.END_DOCUMENT; xpEventType = xmlPullParser.next()) {
                switch (xpEventType) {
                    case XmlPullParser.START_TAG: {
                        String name = xmlPullParser.getName();
                        if ("cycle".equals(name)) {
                            cycle = xmlPullParser.nextText();
                        }
                        if ("timeRangeFrom".equals(name)) {
                            xmlPullParser.nextText();
                        }
                        if ("timeRangeTo".equals(name)) {
                            xmlPullParser.nextText();
                        }
                        if ("serviceURL".equals(name)) {
                            serviceURL = xmlPullParser.nextText();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("deviceHeartbeatConfVO".equals(xmlPullParser.getName())) {
                            Log.i(TAG, "deviceHeartbeatConfVO cycle : " + cycle);
                        }
                        break;
                    }
                }
            }
        } finally {
            // Closes the stream even when parsing throws.
            httpsURLConnection.getInputStream().close();
        }

        String btAddress = ((RegisterRequest) this.request).device.mBTAddress;
        PrefsUtil.putDataToPref("preference_sell_out.heartbeat_url", serviceURL, btAddress, this.context);
        // The next due time is now plus cycle days in milliseconds; cycle "7" adds 7 * 86400000 =
        // 604800000, and the int times long product stays long. An empty or non-numeric cycle
        // makes parseInt throw after the URL has already been stored.
        PrefsUtil.putDataToPref("preference_sell_out.heartbeat_time", String.valueOf(Integer.parseInt(cycle) * DateUtils.DAY_IN_MILLIS + Calendar.getInstance().getTime().getTime()), btAddress, this.context);
    }
}
