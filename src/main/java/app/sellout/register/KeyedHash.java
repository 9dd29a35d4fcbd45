/*
 * Computes HMAC-SHA256 of the text's bytes, taken in the platform default charset, under the given
 * key, and returns the 32-byte result as 64 lower-case hex characters.
 */
package app.sellout.register;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hash (HMAC-SHA256) of a text, as lower-case hex.
 */
public final class KeyedHash {
    public static String compute(byte[] key, String data) throws NoSuchAlgorithmException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(Charset.defaultCharset()))) {
                // Masking with 0xf drops the sign extension of negative bytes: byte -1 gives 15
                // and 15, written as "ff".
                hex.append(Integer.toHexString(b >> 4 & 0xf)).append(Integer.toHexString(b & 0xf));
            }
            return hex.toString();
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
