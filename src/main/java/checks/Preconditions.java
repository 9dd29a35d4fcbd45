package checks;

public final class Preconditions {

    /**
     * Throws a NullPointerException naming the parameter when the value is null.
     */
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
