package util;

public final class StringHelper {
    /** Returns the two strings joined, e.g. a server URL and an API path. */
    public static String combine(String first, String second) {
        return first + second;
    }

    /** Appends the two strings to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
