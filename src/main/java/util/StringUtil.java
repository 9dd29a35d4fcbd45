package util;

public final class StringUtil {
    /** Returns the two strings joined. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
