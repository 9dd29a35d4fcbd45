package app.sellout.register;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Constants and the digest used to sign sell-out requests.
 */
public final class PackageConstants {
    public static final String LOG_TAG = "JalveLiaBuds:".concat(PackageConstants.class.getSimpleName());

    /** One weight a serial character (serials are shorter than 32 characters). */
    public static final long[] WEIGHTS = {
            3, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61,
            67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139
    };

    /** SHA-256 of the text's bytes. */
    public static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.defaultCharset()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
