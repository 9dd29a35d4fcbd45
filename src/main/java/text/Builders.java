package text;

public final class Builders {
    /**
     * Appends both strings to the builder and returns its text.
     */
    public static String appendToString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
